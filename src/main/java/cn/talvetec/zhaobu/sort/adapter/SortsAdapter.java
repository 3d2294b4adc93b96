/*
 * Binds sub-category Cate_M items to rows of list_item_option_sort, reusing inflated rows through
 * a ViewHolder kept in each row's tag. Each row shows the category name and keeps the category id
 * as the text view's tag. An optional gravity from the three-argument constructor is applied to
 * the text view when binding.
 */
package cn.talvetec.zhaobu.sort.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;

import java.util.List;

public class SortsAdapter extends BaseAdapter {
	
	// 数据列表
	private List<Cate_M> dataList;
	// 布局服务
	private LayoutInflater inflator;
	// 对齐方式
	private int gravity;
	
	/**
	 * Without a gravity argument, getView leaves the text view's gravity as the layout sets it.
	 */
	public SortsAdapter(LayoutInflater inflator, List<Cate_M> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;

	}

	public SortsAdapter(LayoutInflater inflator, List<Cate_M> dataList, int gravity) {
		this.inflator = inflator;
		this.dataList = dataList;
		this.gravity = gravity;
		
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Positions serve as row ids, so an id means nothing once the list is cleared and refilled.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		
		// The holder is created only for a newly inflated row; recycled rows return it from their
		// tag.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.list_item_option_sort, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder._option = (TextView) convertView.findViewById(R.id._option);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//data
		Cate_M option = dataList.get(position);
		
		// Only a positive gravity changes the text view; zero leaves the layout's gravity in
		// place.
		if (gravity > 0) {
			viewHolder._option.setGravity(gravity);
			viewHolder._option.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		viewHolder._option.setText(option.getCateName());
		// The id is stored in the view's tag, so code holding only the row's text view can read
		// which category it shows.
		viewHolder._option.setTag(option.getCateStrId());
	
		return convertView;
	}
	
	class ViewHolder {
		TextView _option;
	}

}
