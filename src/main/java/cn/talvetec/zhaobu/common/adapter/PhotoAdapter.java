/*
 * Binds a list of Pic_M items to cell_photo cells, each showing one picture and its title. getView
 * takes the cached child views from the ViewHolder of a recycled cell and hands the picture source
 * to Glide, which loads it asynchronously.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Pic_M;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private LayoutInflater inflator;
    private List<Pic_M> dataList;

    public PhotoAdapter(LayoutInflater inflator, List<Pic_M> dataList) {
        this.inflator = inflator;
        this.dataList = dataList;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards so the list redraws.
     */
    public void setDataList(List<Pic_M> dataList) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflator.inflate(R.layout.cell_photo, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._pic = convertView.findViewById(R.id._pic);
            viewHolder._title = convertView.findViewById(R.id._title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Pic_M pic_m = dataList.get(position);
        // Glide is scoped to the cell view. A new into() on a recycled ImageView replaces the
        // request it already had, so the cell does not keep loading the previous row's picture.
        Glide.with(convertView)
                .load(pic_m.getPic())
                .into(viewHolder._pic);
        viewHolder._title.setText(pic_m.getTitle());

        return convertView;
    }

    private class ViewHolder{
        private ImageView _pic;
        private TextView _title;
    }
}
