/*
 * Feeds an AdapterView from a list of Cate_M, inflating cell_cate2 rows that show each entry's
 * category name. getCount, getItem and getView read the list live, so it must not be null. A
 * ViewHolder kept in each row's tag saves repeated findViewById calls on recycled rows.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;

import java.util.List;

/**
 * 二级分类列表Adapter
 */
public class Cate2ListAdapter extends BaseAdapter {

    private LayoutInflater inflator;
    // 数据
    private List<Cate_M> dataList;

    public Cate2ListAdapter(LayoutInflater inflator, List<Cate_M> dataList) {
        this.inflator = inflator;
        this.dataList = dataList;
    }

    /**
     * Swaps the backing list and notifies the widget, so it asks again for the count and redraws
     * the rows.
     */
    public void setDataList(List<Cate_M> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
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
        // Ids are just positions, so the same id can point to a different category after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.cell_cate2, parent, false);
            holder = new ViewHolder();
            holder._cate2 = convertView.findViewById(R.id._cate2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 数据
        Cate_M cate = dataList.get(position);
        holder._cate2.setText(cate.getCateName());
        return convertView;
    }

    private class ViewHolder {
        private TextView _cate2;
    }

}
