/*
 * Binds parent Cate_M items to rows of list_item_option_parent, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Each row shows the category name, in the default_text colour
 * for the ids "2.", "9." and "5." and in gray for any other id.
 */
package cn.talvetec.zhaobu.sort.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;

import java.util.List;

public class ParentsAdapter extends BaseAdapter {
	
	// 数据列表
	private List<Cate_M> dataList;
	// 布局服务
	private LayoutInflater inflator;
	
	public ParentsAdapter(LayoutInflater inflator, List<Cate_M> dataList) {
		this.inflator = inflator;
		// The list is kept by reference, so items the fragment adds to it appear once the adapter
		// is set or notified.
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
		// Row ids are positions, so they shift if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		
		// The holder is built only when a row is inflated; a recycled row carries it in its tag,
		// so findViewById runs once per inflated row.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.list_item_option_parent, parent, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder._option = (TextView) convertView.findViewById(R.id._option);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//data
		Cate_M option = dataList.get(position);

		viewHolder._option.setText(option.getCateName());

		// The colour is set on both branches because a recycled row would otherwise keep the
		// colour from the item it showed before.
		if (option.getCateStrId().equals("2.") || option.getCateStrId().equals("9.") || option.getCateStrId().equals("5.")) {
			viewHolder._option.setTextColor(parent.getResources().getColor(R.color.default_text));
		} else {
			viewHolder._option.setTextColor(parent.getResources().getColor(android.R.color.darker_gray));
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView _option;
	}

}
