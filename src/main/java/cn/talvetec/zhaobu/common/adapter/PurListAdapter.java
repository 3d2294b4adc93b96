/*
 * Binds purchase records (Pur_M) to cell_pur2 rows showing title, update time, quantity and the
 * first picture. Rows reuse their child views through a ViewHolder. Each bind sets every view's
 * content and visibility explicitly, because a recycled row still carries the values of the row it
 * showed before. Glide loads the picture from the server's middle-photo folder using the record's
 * image0 path.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Pur_M;

import com.bumptech.glide.Glide;

import java.util.List;

public class PurListAdapter extends BaseAdapter {

    private LayoutInflater inflator;
    private List<Pur_M> dataList;

    public PurListAdapter(LayoutInflater inflator, List<Pur_M> dataList) {
        this.inflator = inflator;
        this.dataList = dataList;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must follow for the rows to change.
     */
    public void setDataList(List<Pur_M> dataList) {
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
            convertView = inflator.inflate(R.layout.cell_pur2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder._title = convertView.findViewById(R.id._title);
            viewHolder._time = convertView.findViewById(R.id._time);
            viewHolder._quantity = convertView.findViewById(R.id._quantity);
            viewHolder._quantityLayout = convertView.findViewById(R.id.quantityLayout);
            viewHolder._pic0 = convertView.findViewById(R.id._pic0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Pur_M pur_m = dataList.get(position);
        viewHolder._title.setText(pur_m.getTitle());
        viewHolder._time.setText(pur_m.getTime());
        // The quantity text is set even when empty; the check below then hides its whole layout,
        // label included.
        viewHolder._quantity.setText(pur_m.getQuantity());

        //数量
        String quantity = pur_m.getQuantity();
        // Both branches set visibility, so a recycled row that had hidden the layout shows it
        // again for a row that has a quantity.
        if (StringUtils.isEmpty(quantity)) {
            viewHolder._quantityLayout.setVisibility(View.GONE);
        } else {
            viewHolder._quantityLayout.setVisibility(View.VISIBLE);
        }

        //图片
        String image0 = pur_m.getImage0();
        // With no image0 the picture view is removed from the layout. Otherwise Glide loads the
        // image0 path appended to the middle-photo URL, replacing any earlier load into this
        // recycled view.
        if (StringUtils.isEmpty(image0)) {
            viewHolder._pic0.setVisibility(View.GONE);
        } else {
            viewHolder._pic0.setVisibility(View.VISIBLE);
            Glide.with(parent)
                    .load("http://www.fabric.example/sell/ProductPhoto/MiddlePhoto/" + image0)
                    .into(viewHolder._pic0);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView _title;//采购title
        private TextView _time;//采购更新时间
        private TextView _quantity;//采购数量
        private ViewGroup _quantityLayout;
        private ImageView _pic0;
    }
}
