/*
 * Shows each Cate_M's name as a single-text row, recycling inflated rows through a holder stored
 * in the view tag. setDataList swaps in a whole new list and triggers a redraw at once.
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

public class LetterListAdapter extends BaseAdapter {
  private List<Cate_M> dataList;
  private LayoutInflater inflator;

  public LetterListAdapter(LayoutInflater inflator, List<Cate_M> dataList) {
    this.inflator = inflator;
    this.dataList = dataList;
  }

  /**
   * Replaces the list reference rather than copying it; the new list must not be null, because
   * getCount calls size on it.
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
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflator.inflate(R.layout.cell_letter, parent, false);
      viewHolder = new ViewHolder();
      viewHolder._letter = convertView.findViewById(R.id._letter);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Only the category name is shown; no other Cate_M field is read here.
    Cate_M sort = dataList.get(position);
    String letter = sort.getCateName();
    viewHolder._letter.setText(letter);

    return convertView;
  }

  private class ViewHolder {
    private TextView _letter;
  }
}
