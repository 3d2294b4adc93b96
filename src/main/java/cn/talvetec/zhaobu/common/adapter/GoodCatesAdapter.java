/*
 * Lists Cate_M goods categories in cell_goodcate rows, each showing the category name followed by
 * its count in parentheses. Rows reuse a tagged ViewHolder. The list passed in is kept by
 * reference and read on every call, so it must not be null.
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
* 商品分类列表Adapter
 *
*/
public class GoodCatesAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	// 数据
	private List<Cate_M> dataList;

	public GoodCatesAdapter(LayoutInflater inflator, List<Cate_M> dataList) {
		this.inflator = inflator;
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
            convertView = inflator.inflate(R.layout.cell_goodcate, parent, false);
            holder = new ViewHolder();
            holder._cate = (TextView) convertView.findViewById(R.id._cate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 数据
        Cate_M cate = dataList.get(position);
        // A category named Cotton with count 12 gives the label Cotton(12).
        holder._cate.setText(cate.getCateName()+"("+cate.getCount()+")");
        return convertView;
    }

	private class ViewHolder {
        private TextView _cate;
	}

}
