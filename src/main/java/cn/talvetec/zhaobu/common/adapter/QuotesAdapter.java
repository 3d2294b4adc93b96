/*
 * Lists quotes, each a CommonModel whose numbered string fields hold the thumbnail path, company,
 * detail HTML, contact, phone and stock, and whose two int fields decide an arrow icon. getView
 * binds the text at once and, unless the adapter is marked busy, starts an imageTask that
 * downloads the thumbnail into the caches array, indexed by position. When a download lands, the
 * bitmap is cached and the list is redrawn so the row's "see" button appears. That button gets a
 * listener that runs samplesTask, which fetches up to three full photos and opens ImagesActivity
 * with their local paths. caches must stay as long as dataList, and the constructor and
 * setDataList keep it so.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.home.buy.QuotesActivity;
import cn.talvetec.zhaobu.util.ImageTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuotesAdapter extends BaseAdapter {

    private LayoutInflater inflator;
    private List<CommonModel> dataList;
    /**
     * One slot per row position; a null slot means that row's thumbnail has not been downloaded
     * yet.
     */
    private Bitmap[] caches;
    /**
     * While true, getView starts no downloads, and uncached rows keep the placeholder until they
     * are bound again after the flag is cleared.
     */
    private boolean flag_task_busy;
    QuotesActivity activity;

    public QuotesAdapter(LayoutInflater inflator, List<CommonModel> dataList, QuotesActivity activity) {
        this.inflator = inflator;
        this.dataList = dataList;
        caches = new Bitmap[dataList.size()];
        this.activity = activity;
    }

    public void setDataList(List<CommonModel> dataList) {
        // copyOf keeps the cached bitmaps by index, so it is used only for the same list grown by a
        // page; another list starts with none.
        caches = dataList == this.dataList ? Arrays.copyOf(caches, dataList.size()) : new Bitmap[dataList.size()];
        this.dataList = dataList;
    }

    public void setBusy(boolean flag_task_busy) {
        this.flag_task_busy = flag_task_busy;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflator.inflate(R.layout.list_item_quotes, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._image = (ImageView) convertView.findViewById(R.id._image);
            viewHolder._detail = (TextView) convertView.findViewById(R.id._detail);
            viewHolder._com = (TextView) convertView.findViewById(R.id._com);
            viewHolder._contact = (TextView) convertView.findViewById(R.id._contact);
            viewHolder._phone = (TextView) convertView.findViewById(R.id._phone);
            viewHolder._stock = (TextView) convertView.findViewById(R.id._stock);
            viewHolder._see = (Button) convertView.findViewById(R.id._see);
            viewHolder._arrow = (ImageView) convertView.findViewById(R.id._arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommonModel commonModel = (CommonModel) getItem(position);

        // A missing thumbnail path becomes "" so the equals checks below need no null test.
        String image = commonModel.getParamStr2();
        if (image == null) {
            image = "";
        }

        String com = commonModel.getParamStr1();
        String detail = commonModel.getParamStr5();
        String contact = commonModel.getParamStr6();
        final String phone = commonModel.getParamStr7();

        String stock = commonModel.getParamStr9();
        viewHolder._detail.setText(Html.fromHtml(detail));
        viewHolder._com.setText(com);
        viewHolder._contact.setText(contact);
        viewHolder._phone.setText(phone);
        viewHolder._stock.setText(stock);

        int flag = commonModel.getParamInt1();
        int flag2 = commonModel.getParamInt2();
        // The arrow shows only when both ints are positive; the values 1 and 0, for example, hide
        // it.
        if (flag > 0 && flag2 > 0) {
            viewHolder._arrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder._arrow.setVisibility(View.GONE);
        }

        // The dial listener is attached only for a non-empty phone; an empty phone clears the one a
        // recycled view had.
        if (phone != null && !phone.equals("")) {
            viewHolder._phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The DIAL action opens the dialer with the number filled in; it does not
                    // place the call.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                    activity.startActivity(intent);
                }
            });
        } else {
            viewHolder._phone.setOnClickListener(null);
        }

        // The "see" button shows only once the bitmap for this position is cached; its tag is the
        // row its listener opens.
        viewHolder._see.setVisibility(View.GONE);
        viewHolder._see.setTag(position);
        if (image.equals("")) {
            viewHolder._image.setImageResource(R.drawable.noimg);
        } else {
            // A cached bitmap is shown directly, and only this branch makes the "see" button
            // visible.
            if (caches[position] != null) {
                viewHolder._see.setVisibility(View.VISIBLE);
                viewHolder._image.setImageBitmap(caches[position]);
            } else {
                // Every uncached row shows the placeholder first; a download starts only when the
                // adapter is not busy.
                if (!flag_task_busy) {
                    viewHolder._image.setImageResource(R.drawable.noimg);
                    String uri = "http://www.fabric.example/sell/ProductPhoto/MiddlePhoto/" + image;
                    // Arguments go in as holder, position and URL, the order in which
                    // doInBackground casts them.
                    new imageTask().execute(viewHolder, position, uri);
                } else {
                    viewHolder._image.setImageResource(R.drawable.noimg);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView _image;
        TextView _detail;
        TextView _com;
        TextView _contact;
        TextView _phone;
        TextView _stock;
        Button _see;
        ImageView _arrow;
    }

    private class imageTask extends AsyncTask<Object, Void, Bitmap> {
        ViewHolder viewHolder;
        int position;
        /**
         * Captures the list that is current when the task is created, so onPostExecute can tell
         * whether setDataList has replaced it.
         */
        List<CommonModel> list = dataList;

        @Override
        protected Bitmap doInBackground(Object... params) {
            viewHolder = (ViewHolder) params[0];
            position = (Integer) params[1];
            return ImageTool.DownloadImage(String.valueOf(params[2]));
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A result for a list that setDataList has since replaced is dropped.
            if (result == null || list != dataList)
                return;
            // The bitmap goes to the holder captured at start and into the cache slot of the
            // position captured at start.
            viewHolder._image.setImageBitmap(result);
            caches[position] = result;
            // Redrawing lets getView take the cached branch for this row and show its "see"
            // button.
            notifyDataSetChanged();
            viewHolder._see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read from the button's tag, which getView sets, so the listener
                    // opens the row the button currently shows rather than the task's position.
                    CommonModel commonModel = dataList.get((Integer) v.getTag());
                    String image = commonModel.getParamStr2();
                    String image1 = commonModel.getParamStr3();
                    String image2 = commonModel.getParamStr4();

                    // Missing extra photo paths become "" because samplesTask compares them with
                    // equals.
                    if (image1 == null) {
                        image1 = "";
                    }

                    if (image2 == null) {
                        image2 = "";
                    }

                    new samplesTask().execute(image, image1, image2);
                }
            });
        }
    }

    private class samplesTask extends AsyncTask<String, Void, List<Uri>> {
        @Override
        protected List<Uri> doInBackground(String... params) {
            List<Uri> sampleList = new ArrayList<Uri>();
            String image = params[0];
            String image1 = params[1];
            String image2 = params[2];
            Uri sample;

            // Each path must be "dir/name"; the full-size photo is fetched and stored under
            // "offer/" with the name part. The checks nest, so image1 is tried only when image is
            // non-empty, and image2 only when image1 is non-empty. For "a/1.jpg", "b" and
            // "c/3.jpg", "b" is skipped for having one part, yet "c/3.jpg" is still tried, giving
            // up to two Uris. Failed fetches are left out.
            if (!image.equals("")) {
                String uri = "http://www.fabric.example/sell/ProductPhoto/Photo/" + image;
                String[] arr = image.split("/");
                if (arr.length == 2) {
                    String name = arr[1];
                    sample = ImageTool.getImage(uri, "offer/", name);
                    if (sample != null)
                        sampleList.add(sample);
                }

                if (!image1.equals("")) {
                    uri = "http://www.fabric.example/sell/ProductPhoto/Photo/" + image1;
                    arr = image1.split("/");
                    if (arr.length == 2) {
                        String name = arr[1];
                        sample = ImageTool.getImage(uri, "offer/", name);
                        if (sample != null)
                            sampleList.add(sample);
                    }

                    if (!image2.equals("")) {
                        uri = "http://www.fabric.example/sell/ProductPhoto/Photo/" + image2;
                        arr = image2.split("/");
                        if (arr.length == 2) {
                            String name = arr[1];
                            sample = ImageTool.getImage(uri, "offer/", name);
                            if (sample != null)
                                sampleList.add(sample);
                        }
                    }
                }
            }

            return sampleList;
        }

        @Override
        protected void onPostExecute(List<Uri> result) {
            // When no photo was fetched, no screen opens.
            if (result != null && result.size() > 0) {
                List<String> paths = new ArrayList<String>();
                for (int i = 0; i < result.size(); i++) {
                    Uri uri = result.get(i);
                    paths.add(uri.getPath());
                }

                Intent intent = new Intent(activity, ImagesActivity.class);
                // The cast selects the Serializable overload of putExtra; paths is built as an
                // ArrayList, so the cast holds.
                intent.putExtra("param2", (ArrayList<String>) paths);
                activity.startActivity(intent);
            }
        }
    }

}
