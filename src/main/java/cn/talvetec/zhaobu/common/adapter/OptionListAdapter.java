/*
 * Shows a list of Option entries as one text row each, with the option's name as the text and its
 * id as the view's tag. The three-argument constructor adds a gravity value that is applied to
 * each row's text; the two-argument one leaves it at 0, so no gravity is set.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.bean.Option;

import java.util.List;

public class OptionListAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private List<Option> dataList;
	/**
	 * Stays 0 unless the three-argument constructor is used; only a positive value makes getView
	 * touch the text's gravity.
	 */
	private int gravity;
	
	public OptionListAdapter(LayoutInflater inflator,List<Option> dataList){
		this.inflator=inflator;
		this.dataList=dataList;
	}
	
	public OptionListAdapter(LayoutInflater inflator,List<Option> dataList,int gravity){
		this.inflator=inflator;
		this.dataList=dataList;
		this.gravity=gravity;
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
		// A fresh row looks up its single text view once and keeps it in the tag.
		if(convertView==null){
			//没有使用过holder
			convertView=inflator.inflate(R.layout.list_item_option, parent, false);
			viewHolder=new ViewHolder();
			viewHolder._option=convertView.findViewById(R.id._option);
			convertView.setTag(viewHolder);
		}else{
			//使用过holder
			viewHolder=(ViewHolder)convertView.getTag();
		}

        Option one=(Option)getItem(position);

        if(gravity>0){
			viewHolder._option.setGravity(gravity);
			viewHolder._option.setGravity(Gravity.CENTER_VERTICAL);
		}
        viewHolder._option.setText(one.getName());
        // The option id rides on the text view, so code that gets the clicked view can read the id
        // without going back to the list.
        viewHolder._option.setTag(one.getId());
        
		return convertView;
	}
	
	class ViewHolder{
		TextView _option;
	}
}
