/*
 * Shows product records as plain text rows built from the list_item_product layout. Views are
 * looked up once per inflated row and kept in a ViewHolder tag. Every bind sets all seven text
 * fields from the record at that position, so a recycled row shows no stale values. The list is
 * fixed at construction, and the adapter offers no way to replace it.
 */
package cn.talvetec.zhaobu.util.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.factory.bean.Product;

import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	private LayoutInflater inflator;
	private List<Product> dataList;
	
	public ProductListAdapter(LayoutInflater inflator,List<Product> dataList) {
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
		// Ids are positions, so they stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			convertView = inflator.inflate(R.layout.list_item_product, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder._name = (TextView) convertView.findViewById(R.id._name);
			viewHolder._js = (TextView) convertView.findViewById(R.id._js);
			viewHolder._ws = (TextView) convertView.findViewById(R.id._ws);
			viewHolder._gg = (TextView) convertView.findViewById(R.id._gg);
			viewHolder._mf = (TextView) convertView.findViewById(R.id._mf);
			viewHolder._kz = (TextView) convertView.findViewById(R.id._kz);
			viewHolder._price = (TextView) convertView.findViewById(R.id._price);
			
			convertView.setTag(viewHolder);
		}else{
			// A recycled row already carries its holder, so the view lookups are not repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Product item = (Product)getItem(position);
		
		viewHolder._name.setText(item.getName());
		viewHolder._js.setText(item.getJs());
		viewHolder._ws.setText(item.getWs());
		viewHolder._gg.setText(item.getGg());
		viewHolder._mf.setText(item.getMf());
		viewHolder._kz.setText(item.getKz());
		viewHolder._price.setText(item.getPrice());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView _name;
		TextView _js;
		TextView _ws;
		TextView _gg;
		TextView _mf;
		TextView _kz;
		TextView _price;
	}
	
}
