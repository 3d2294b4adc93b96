/*
 * Renders Good_M items into cell_good_2 rows with a title, a stock marker, warp and weft values,
 * and up to four labelled parameters. getView inflates a row once and caches its eight TextViews
 * in a tagged ViewHolder. It then rewrites every text and visibility for the item at that
 * position, so recycled rows carry nothing over. The backing list is read on each call and must
 * not be null.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Good_M;
import cn.talvetec.zhaobu.a.global.util.JTool;

import java.util.List;

/**
* 商品列表Adapter
*
*/
public class GoodsAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	// 数据
	private List<Good_M> dataList;

	public GoodsAdapter(LayoutInflater inflator, List<Good_M> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;
	}

    /**
     * Only replaces the list reference; it does not call notifyDataSetChanged itself.
     */
    public void setDataList(List<Good_M> dataList) {
        this.dataList = dataList;
    }

	@Override
	public int getCount() {
		return dataList.size();
	}
	  
    @Override
    public Object getItem(int position) {
        return  dataList.get(position);
    }
  
    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.cell_good_2, parent, false);
            holder = new ViewHolder();
            holder._title = (TextView) convertView.findViewById(R.id._title);
            holder._stock = (TextView) convertView.findViewById(R.id._stock);
            holder._js = (TextView) convertView.findViewById(R.id._js);
            holder._ws = (TextView) convertView.findViewById(R.id._ws);
            holder._param1 = (TextView) convertView.findViewById(R.id._param1);
            holder._param2 = (TextView) convertView.findViewById(R.id._param2);
            holder._param3 = (TextView) convertView.findViewById(R.id._param3);
            holder._param4 = (TextView) convertView.findViewById(R.id._param4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 数据
        Good_M goods = dataList.get(position);
        // 标题
        holder._title.setText(goods.getTitle());
        // 库存
        if(goods.getStockId()==1) {
            // The stock marker is visible only when stockId is 1; every other value, including 0,
            // hides it.
            holder._stock.setVisibility(View.VISIBLE);
        }else {
            holder._stock.setVisibility(View.GONE);
        }
        // 经丝
        holder._js.setText("经丝："+goods.getJs());
        // 纬丝
        holder._ws.setText("纬丝："+goods.getWs());
        // 参数
        String param1 = goods.getParam1();
        String param2 = goods.getParam2();
        String param3 = goods.getParam3();
        String param4 = goods.getParam4();
        // The parameters form a chain in the order spec, width, weight, price: each is shown only
        // when it and all earlier ones are non-empty, and the first empty one hides itself and
        // every later one. For example, param1 and param2 set, param3 empty and param4 set shows
        // spec and width only, and param4 stays hidden.
        if(!JTool.isEmpty(param1)) {
            holder._param1.setVisibility(View.VISIBLE);
            holder._param1.setText("规格："+param1);
            if(!JTool.isEmpty(param2)) {
                holder._param2.setVisibility(View.VISIBLE);
                holder._param2.setText("门幅："+param2);
                if(!JTool.isEmpty(param3)) {
                    holder._param3.setVisibility(View.VISIBLE);
                    holder._param3.setText("克重："+param3);
                    if(!JTool.isEmpty(param4)) {
                        holder._param4.setVisibility(View.VISIBLE);
                        holder._param4.setText("价格："+param4);
                    } else {
                        holder._param4.setVisibility(View.GONE);
                    }
                } else {
                    holder._param3.setVisibility(View.GONE);
                    holder._param4.setVisibility(View.GONE);
                }
            } else {
                holder._param2.setVisibility(View.GONE);
                holder._param3.setVisibility(View.GONE);
                holder._param4.setVisibility(View.GONE);
            }
        }else {
            // Every visibility is set on each path because a recycled row may still show
            // parameters from an item with more of them.
            holder._param1.setVisibility(View.GONE);
            holder._param2.setVisibility(View.GONE);
            holder._param3.setVisibility(View.GONE);
            holder._param4.setVisibility(View.GONE);
        }

        return convertView;
    }

	/**
	 * Holds the row's views found once at inflation so later binds skip findViewById.
	 */
	private class ViewHolder {
        private TextView _title;
        private TextView _stock;
        private TextView _js, _ws;
        private TextView _param1,_param2,_param3,_param4;
	}

}
