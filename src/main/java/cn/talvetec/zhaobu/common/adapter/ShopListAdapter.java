/*
 * Binds company entries (Com) to cell_shop2 rows showing the id, title, main business line and
 * logo. Child views are cached in a ViewHolder on each row's tag, and every field is rebound on
 * reuse. The logo falls back to the default_shop drawable when the entry has no image path;
 * otherwise Glide loads it from the server's company small-photo folder.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.factory.bean.Com;

import com.bumptech.glide.Glide;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

    private LayoutInflater inflator;
    private List<Com> dataList;

    public ShopListAdapter(LayoutInflater inflator, List<Com> dataList) {
        this.inflator = inflator;
        this.dataList = dataList;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must follow for the rows to change.
     */
    public void setDataList(List<Com> dataList) {
        this.dataList = dataList;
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
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflator.inflate(R.layout.cell_shop2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._id = (TextView) convertView.findViewById(R.id.comId);
            viewHolder._image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder._title = (TextView) convertView.findViewById(R.id.title);
            viewHolder._major = (TextView) convertView.findViewById(R.id.major);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Com com = dataList.get(position);
        // The numeric id goes through String.valueOf because setText with an int would look up a
        // string resource instead.
        viewHolder._id.setText(String.valueOf(com.getComId()));
        viewHolder._title.setText(com.getTitle());
        String major = "主营：" + com.getMajor();
        viewHolder._major.setText(major);

        String imagePath = com.getImage();
        // A null or empty path shows the bundled default_shop image. Any other path is appended to
        // the company small-photo URL and loaded by Glide with the list's context.
        if (com.getImage() == null || com.getImage().equals("")) {
            viewHolder._image.setImageResource(R.drawable.default_shop);
        } else {
            String uri = "http://www.fabric.example/company/SmallPhoto/" + imagePath;
            Glide.with(parent.getContext())
                    .load(uri)
                    .into(viewHolder._image);
        }

        return convertView;
    }

    class ViewHolder {
        TextView _id;
        ImageView _image;
        TextView _title;
        TextView _major;
    }
}
