/*
 * Binds MyQuotesActivity's quote rows to list items and loads each row's product photo in the
 * background. getView fills the text views from a CommonModel and either shows the row's cached
 * bitmap or starts imageTask, which downloads the middle-size photo, stores it in caches by
 * position and gives the row's sample button its listener. Pressing that button starts
 * samplesTask, which saves up to three full-size photos locally and opens ImagesActivity with
 * their paths. The activity owns dataList, calls setBusy while the list flings and calls
 * setDataList after each appended page so caches keeps one slot per row.
 */
package cn.talvetec.zhaobu.mine.quote;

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
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyQuotesAdapter extends BaseAdapter {
    /**
     * The same list object the activity appends to; positions index both it and caches.
     */
    private List<CommonModel> dataList;
    private LayoutInflater inflator;
    /**
     * One downloaded thumbnail per row position, null until loaded; its length must reach
     * dataList.size() before getView binds new positions, which setDataList ensures.
     */
    private Bitmap[] caches;
    /**
     * True while the list flings; getView then shows the placeholder instead of starting
     * downloads.
     */
    private boolean flag_task_busy;
    private MyQuotesActivity activity;

    public void setBusy(boolean flag) {
        flag_task_busy = flag;
    }

    public MyQuotesAdapter(LayoutInflater inflator, List<CommonModel> dataList,
                           MyQuotesActivity activity) {
        this.inflator = inflator;
        this.dataList = dataList;
        caches = new Bitmap[dataList.size()];
        this.activity = activity;
    }

    /**
     * Arrays.copyOf keeps the bitmaps already loaded and pads new slots with null: growing from 20
     * to 40 rows keeps slots 0 to 19 and adds 20 empty ones.
     */
    public void setDataList(List<CommonModel> dataList) {
        this.dataList = dataList;
        caches = Arrays.copyOf(caches, dataList.size());
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated view; after that the holder travels on the
        // view's tag.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.list_item_myquotes, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._image = (ImageView) convertView.findViewById(R.id._image);
            viewHolder._detail = (TextView) convertView.findViewById(R.id._detail);
            viewHolder._com = (TextView) convertView.findViewById(R.id._com);
            viewHolder._contact = (TextView) convertView.findViewById(R.id._contact);
            viewHolder._phone = (TextView) convertView.findViewById(R.id._phone);
            viewHolder._stock = (TextView) convertView.findViewById(R.id._stock);
            viewHolder._see = (Button) convertView.findViewById(R.id._see);
            viewHolder._price = (TextView) convertView.findViewById(R.id._price);
            viewHolder._invoice = (TextView) convertView.findViewById(R.id._invoice);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CommonModel cm = (CommonModel) getItem(position);

        String detail = cm.getParamStr5();
        // Detail text is parsed as HTML, so its markup is rendered rather than shown literally.
        viewHolder._detail.setText(Html.fromHtml(detail));

        String price = cm.getParamStr8();
        viewHolder._price.setText(price);

        final String comName = cm.getParamStr1();
        viewHolder._com.setText(comName);

        String invoice = cm.getParamStr10();
        viewHolder._invoice.setText(invoice);

        String contact = cm.getParamStr6();
        viewHolder._contact.setText(contact);

        final String phone = cm.getParamStr7();
        viewHolder._phone.setText(phone);
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; a
        // row with an empty phone gets no new listener.
        if (MyTool.isNotEmpty(phone)) {
            viewHolder._phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    activity.startActivity(intent);
                }
            });
        }

        String stock = cm.getParamStr9();
        viewHolder._stock.setText(stock);

        String samplePath_o = cm.getParamStr2();
        // Hidden on every bind and shown again only in the cached branch below.
        viewHolder._see.setVisibility(View.GONE);
        viewHolder._see.setTag(position); // the row the sample button now stands in, whichever task set its listener
        if (samplePath_o == null || samplePath_o.equals("")) {
            viewHolder._image.setImageResource(R.drawable.noimg);
        } else {
            // a row view that no download has given the button's listener yet fetches the photo once more
            if (caches[position] != null && viewHolder._see.hasOnClickListeners()) {
                viewHolder._see.setVisibility(View.VISIBLE);
                viewHolder._image.setImageBitmap(caches[position]);
            } else {
                // No download starts mid-fling; the redraw the scroll listener triggers when the
                // fling ends calls getView again and starts it then.
                if (!flag_task_busy) {
                    String urlString = "http://www.fabric-market.example/sell/ProductPhoto/MiddlePhoto/" + samplePath_o;
                    new imageTask().execute(viewHolder, position, urlString);
                } else {
                    viewHolder._image.setImageResource(R.drawable.noimg);
                }
            }
        }
        return convertView;
    }

    /**
     * Downloads one thumbnail; the holder, position and URL arrive as Object parameters, and the
     * first two are kept in fields because onPostExecute receives only the bitmap.
     */
    private class imageTask extends AsyncTask<Object, Void, Bitmap> {
        private ViewHolder viewHolder;
        private int position;

        @Override
        protected Bitmap doInBackground(Object... params) {
            viewHolder = (ViewHolder) params[0];
            position = (int) params[1];
            return ImageTool.DownloadImage(String.valueOf(params[2]));
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download leaves the cache slot null, so the next getView for that row tries
            // again.
            if (result == null) {
                return;
            }
            viewHolder._image.setImageBitmap(result);
            caches[position] = result;

            // The rebind happens on a later layout pass, after the listener below is set, and then
            // takes the cached branch that shows the button.
            notifyDataSetChanged();

            viewHolder._see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row comes from the button's tag rather than from the captured position,
                    // so a recycled button opens the samples of the row it currently shows.
                    CommonModel cm = dataList.get((Integer) v.getTag());
                    String samplePath_o = cm.getParamStr2();
                    String samplePath_s = cm.getParamStr3();
                    String samplePath_b = cm.getParamStr4();

                    // Missing sample paths become empty strings so samplesTask's equals checks can
                    // run on them.
                    if (samplePath_s == null) {
                        samplePath_s = "";
                    }
                    if (samplePath_b == null) {
                        samplePath_b = "";
                    }

                    new samplesTask().execute(samplePath_o, samplePath_s, samplePath_b);
                }
            });
        }
    }

    /**
     * Runs the downloads off the UI thread and returns the local Uris that came back non-null; the
     * paths nest, so a sample is fetched only when the path before it is non-empty.
     */
    private class samplesTask extends AsyncTask<String, Void, List<Uri>> {
        @Override
        protected List<Uri> doInBackground(String... params) {
            List<Uri> imgs = new ArrayList<>();
            // 产品大图
            String samplePath_o = params[0];
            String samplePath_s = params[1];
            String samplePath_b = params[2];

            if (!samplePath_o.equals("")) {
                String urlString = "http://www.fabric-market.example/sell/ProductPhoto/Photo/" + samplePath_o;
                String[] pictures = samplePath_o.split("/");
                // The path must split into exactly two parts on "/"; the second, such as
                // "file.jpg" from "abc/file.jpg", names the file saved under offer/, and other
                // shapes are skipped.
                if (pictures.length == 2) {
                    Uri uri = ImageTool.getImage(urlString, "offer/", pictures[1]);
                    if (uri != null) {
                        imgs.add(uri);
                    }
                }
                // 样品1
                if (!samplePath_s.equals("")) {
                    urlString = "http://www.fabric-market.example/sell/ProductPhoto/Photo/" + samplePath_s;
                    pictures = samplePath_s.split("/");
                    if (pictures.length == 2) {
                        Uri uri = ImageTool.getImage(urlString, "offer/", pictures[1]);
                        if (uri != null) {
                            imgs.add(uri);
                        }
                    }
                    // 样品2
                    if (!samplePath_b.equals("")) {
                        urlString = "http://www.fabric-market.example/sell/ProductPhoto/Photo/" + samplePath_b;
                        pictures = samplePath_b.split("/");
                        if (pictures.length == 2) {
                            Uri uri = ImageTool.getImage(urlString, "offer/", pictures[1]);
                            if (uri != null) {
                                imgs.add(uri);
                            }
                        }
                    }
                }
            }
            return imgs;
        }

        @Override
        protected void onPostExecute(List<Uri> imgs) {
            // An empty list means no photo was saved, and then no screen opens.
            if (imgs != null && imgs.size() > 0) {
                ArrayList<String> pics = new ArrayList<>();
                for (Uri img : imgs) {
                    pics.add(img.getPath());
                }
                Intent intent = new Intent(activity, ImagesActivity.class);
                // Local file paths taken from the Uris, not remote addresses, are passed under the
                // param2 extra.
                intent.putExtra("param2", pics);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Views of one list row, found once when the row layout is inflated.
     */
    class ViewHolder {
        ImageView _image;
        TextView _detail;
        TextView _com;
        TextView _phone;
        TextView _contact;
        Button _see;
        TextView _stock;
        TextView _invoice;
        TextView _price;
    }
}
