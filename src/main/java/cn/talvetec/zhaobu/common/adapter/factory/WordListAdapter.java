/*
 * Binds a list of Product objects to rows built from list_item_product_word, one row per element
 * in list order. getView inflates a row only when no recycled view is offered, caches its seven
 * TextViews in a ViewHolder stored as the view's tag, and then fills them from the product at that
 * position. The adapter keeps the list reference it was given and reads it on every call, so that
 * list's current size decides getCount.
 */
package cn.talvetec.zhaobu.common.adapter.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.factory.bean.Product;

import java.util.List;

public class WordListAdapter extends BaseAdapter
{
	private LayoutInflater inflator;
	
	private List<Product> dataList;
	
	public WordListAdapter(LayoutInflater inflator,List<Product> dataList)
	{
		this.inflator = inflator;
		this.dataList = dataList;
	}

	@Override
	public int getCount() 
	{
		return dataList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so an id names a slot in the list, not a particular
		// product.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null)
		{	
			convertView = inflator.inflate(R.layout.list_item_product_word, parent,false);
			holder = new ViewHolder();
			
			holder._name = (TextView) convertView.findViewById(R.id._name);
			holder._js = (TextView) convertView.findViewById(R.id._js);
			holder._ws = (TextView) convertView.findViewById(R.id._ws);
			holder._gg = (TextView) convertView.findViewById(R.id._gg);
			holder._mf = (TextView) convertView.findViewById(R.id._mf);
			holder._kz = (TextView) convertView.findViewById(R.id._kz);
			holder._price = (TextView) convertView.findViewById(R.id._price);
			
			convertView.setTag(holder);
		}else{
			// A recycled row from this adapter carries the ViewHolder set when it was inflated, so
			// the findViewById lookups are not repeated.
			holder=(ViewHolder) convertView.getTag();
		}
		
		//初始化数据
		Product product = (Product) getItem(position);
		holder._name.setText(product.getName());
		holder._js.setText("经丝："+product.getJs());
		holder._ws.setText("纬丝："+product.getWs());
		holder._gg.setText("规格："+product.getGg());
		holder._mf.setText("门幅："+product.getMf());
		holder._kz.setText("克重："+product.getKz());
		holder._price.setText("价格："+product.getPrice());
		
		return convertView;
	}

	class ViewHolder
	{
		TextView _name,_js,_ws,_gg,_mf,_kz,_price;
		
		public ViewHolder(){}
	}
}
