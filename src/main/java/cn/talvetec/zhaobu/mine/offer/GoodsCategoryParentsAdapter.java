/*
 * Renders the top-level category list of the parents fragment, one text row per Cate_M, and
 * recycles row views through a ViewHolder kept in the view's tag. Each row's text view also
 * carries the category's string id as its own tag.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;

import java.util.List;

public class GoodsCategoryParentsAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private List<Cate_M> dataList;
	
	public GoodsCategoryParentsAdapter(LayoutInflater inflator, List<Cate_M> dataList) {
		this.inflator = inflator;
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
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.list_item_option_parent, parent, false);
			holder = new ViewHolder();
			holder._option = (TextView) convertView.findViewById(R.id._option);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Cate_M category = dataList.get(position);
		holder._option.setText(category.getCateName());
		// Storing the id on the text view lets click code read the category id straight from the
		// row view.
		holder._option.setTag(category.getCateStrId());
		
		// Only parents "2" and "9" keep the default text color; the rest are drawn dark gray. With
		// the fragment's fixed order, the rows at index 2 and 3 (ids "1" and "5") are the grayed
		// ones.
		if (!category.getCateStrId().equals("2") && !category.getCateStrId().equals("9")) {
			holder._option.setTextColor(parent.getResources().getColor(android.R.color.darker_gray));
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView _option;
	}
}
