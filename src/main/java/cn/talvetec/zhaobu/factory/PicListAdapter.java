/*
 * Fills a list view with rows of two products each: every row entry maps "left" to a product and
 * "right" to one that may be null. getView reuses row views through a ViewHolder stored as the
 * view's tag. For each row it sets the names, starts one image download per shown side, and
 * attaches click listeners that open ProductActivity with the product id. The nested task
 * downloads one photo off the UI thread. It writes the photo into the holder's left or right image
 * only if that image view still carries the task as its tag.
 */
package cn.talvetec.zhaobu.factory;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.factory.bean.Product;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicListAdapter extends BaseAdapter {

    /**
     * Each map is one row of two products, keyed "left" and "right"; the adapter keeps the list it
     * is given and reads it on every call.
     */
    private List<HashMap<String, Product>> dataList;
    private LayoutInflater inflator;
    /**
     * View references found once per inflated row and reused whenever the list view recycles that
     * row.
     */
    class ViewHolder {
        TextView _name1, _name2;
        ImageView _img1, _img2;
        View _left, _right;
    }
    /**
     * Context for the detail intents and the activity that starts them.
     */
    private ComActivity activity;

    public PicListAdapter(LayoutInflater inflater, List<HashMap<String, Product>> list, ComActivity activity){
        inflator = inflater;
        dataList = list;
        this.activity = activity;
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
        // The position doubles as the id, so an id stays tied to a place in the list, not to a
        // product.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the two-cell layout and keeps its holder as the tag; a recycled row
        // brings its old holder, so everything below must be reset for the new position.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.list_item_pic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._name1 = (TextView) convertView.findViewById(R.id._name1);
            viewHolder._name2 = (TextView) convertView.findViewById(R.id._name2);
            viewHolder._img1 = (ImageView) convertView.findViewById(R.id._img1);
            viewHolder._img2 = (ImageView) convertView.findViewById(R.id._img2);
            viewHolder._left = convertView.findViewById(R.id._left);
            viewHolder._right = convertView.findViewById(R.id._right);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Product> item = dataList.get(position);
        // left is used without a check, so every row needs a "left" product; "right" may be
        // missing, for example in the last row of an odd-sized list.
        final Product left = item.get("left");
        final Product right = item.get("right");
        viewHolder._name1.setText(left.getName());

        // The image task gets the holder itself, not the position; the image view keeps its latest
        // task as tag, so a slow download for a product the recycled row no longer shows is
        // dropped, and the row's old picture is cleared until its own comes.
        Map<String, Object> param = new HashMap<>();
        param.put("path", left.getPhoto0());
        param.put("flag", "left");
        param.put("viewHolder", viewHolder);
        viewHolder._img1.setImageBitmap(null);
        viewHolder._img1.setTag(new imageTask().execute(param));

        // The listener is replaced on each bind, so a click opens the product now shown; its id
        // goes out as the int extra "param" that ProductActivity reads.
        viewHolder._left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("param", left.getId());
                activity.startActivity(intent);
            }
        });
        if(right != null){
            viewHolder._right.setVisibility(View.VISIBLE);
            viewHolder._name2.setText(right.getName());
            param = new HashMap<>();
            param.put("path", right.getPhoto0());
            param.put("flag", "right");
            param.put("viewHolder", viewHolder);
            viewHolder._img2.setImageBitmap(null);
            viewHolder._img2.setTag(new imageTask().execute(param));

            viewHolder._right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProductActivity.class);
                    intent.putExtra("param", right.getId());
                    activity.startActivity(intent);
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the empty cell's space in the layout.
            viewHolder._right.setVisibility(View.INVISIBLE);
            // Name and picture are cleared so a recycled row shows nothing from the product it
            // held before.
            viewHolder._name2.setText("");
            viewHolder._img2.setImageBitmap(null);
        }
        return convertView;
    }

    /**
     * One task per image; flag and viewHolder are set in doInBackground and read in onPostExecute,
     * which AsyncTask runs after it.
     */
    private class imageTask extends AsyncTask<Map<String, Object>, Void, Uri> {

        private ViewHolder viewHolder;
        private String flag;

        @Override
        protected Uri doInBackground(Map<String, Object>... params){
            if (params != null && params.length > 0){
                Map<String, Object> map =  params[0];
                String path = (String) map.get("path");
                flag = (String) map.get("flag");
                viewHolder = (ViewHolder) map.get("viewHolder");
                // A missing or empty path gives null, which onPostExecute shows as the placeholder
                // image.
                if (path == null || path.isEmpty()) {
                    return null;
                }
                String url = "http://www.catalog.example/sell/ProductPhoto/MiddlePhoto/"+path;
                String[] arr;
                // The path must be "folder/file": "abc/1.jpg" splits into ["abc", "1.jpg"], giving
                // cache dir ".../MiddlePhoto/abc/" and name "1.jpg"; any other shape returns null
                // and shows the placeholder.
                arr = path.split("/");
                if (arr.length != 2) {
                    return null;
                }
                String dir = "sell/ProductPhoto/MiddlePhoto/"+arr[0]+"/";
                String name = arr[1];
                return ImageTool.getImage(url,dir,name);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Uri uri){
            // flag picks which of the holder's two images this task was started for.
            if ((flag.equals("left") ? viewHolder._img1 : viewHolder._img2).getTag() != this) return;
            if (uri != null) {
                if(flag.equals("left")) {
                    viewHolder._img1.setImageBitmap(MyTool.getImage(uri));
                    // The height is set to the view's current width, so the shown image is square
                    // in both the photo and the placeholder branches.
                    viewHolder._img1.getLayoutParams().height = viewHolder._img1.getWidth();
                }else{
                    viewHolder._img2.setImageBitmap(MyTool.getImage(uri));
                    viewHolder._img2.getLayoutParams().height = viewHolder._img2.getWidth();
                }
            }else{
                if(flag.equals("left")) {
                    viewHolder._img1.setImageResource(R.drawable.noimg);
                    viewHolder._img1.getLayoutParams().height = viewHolder._img1.getWidth();
                }else{
                    viewHolder._img2.setImageResource(R.drawable.noimg);
                    viewHolder._img2.getLayoutParams().height = viewHolder._img2.getWidth();
                }
            }
        }
    }
}
