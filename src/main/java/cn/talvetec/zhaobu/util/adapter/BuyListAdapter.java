/*
 * Binds purchase-request records to rows built from the list_item_buylist layout for an Android
 * list view. getView inflates a row only when no recycled view is offered, caches its child views
 * in a ViewHolder stored as the view's tag, and then rewrites every field from the record at that
 * position. Because rows are recycled, the status badge, area and remaining count are each set in
 * both branches, so nothing from an earlier record survives. setDataList swaps the list but does
 * not call notifyDataSetChanged, so callers must refresh the view themselves.
 */
package cn.talvetec.zhaobu.util.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.model.PurModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class BuyListAdapter extends BaseAdapter{
	private LayoutInflater inflator;
	private List<PurModel> dataList;
		
	public BuyListAdapter(LayoutInflater inflator,List<PurModel> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;

	}
	
	//更新数据列表
	public void setDataList(List<PurModel> dataList) {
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
		// Row ids are just positions, so an id does not follow a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			convertView = inflator.inflate(R.layout.list_item_buylist, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder._id = (TextView) convertView.findViewById(R.id.buyId);
			viewHolder._image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder._title = (TextView) convertView.findViewById(R.id.title);
			viewHolder._quantity = (TextView) convertView.findViewById(R.id.quantity);
			viewHolder._time = (TextView) convertView.findViewById(R.id.time);
			viewHolder._status_0 = (ImageView) convertView.findViewById(R.id.status_0);
			viewHolder._area = (TextView) convertView.findViewById(R.id._area);
			viewHolder._leave = (TextView) convertView.findViewById(R.id._leave);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PurModel item = (PurModel)getItem(position);
		
		viewHolder._id.setText(String.valueOf(item.getPurId()));
		// The title may carry HTML markup, which Html.fromHtml turns into styled text.
		viewHolder._title.setText(Html.fromHtml(item.getTitle()));
		viewHolder._quantity.setText(item.getQuantity());
		viewHolder._time.setText(item.getTime());
		
		String status = item.getStatus();
		// The badge shows only for this exact status text; a null status hides it.
		if(status != null && status.equals("已找到")){
			viewHolder._status_0.setVisibility(View.VISIBLE);
		}else{
			viewHolder._status_0.setVisibility(View.GONE);
		}
		
		if (TextUtils.isEmpty(item.getArea())) {
			viewHolder._area.setVisibility(View.GONE);
		} else {
			viewHolder._area.setText(item.getArea());
			viewHolder._area.setVisibility(View.VISIBLE);
		}
		
		int leave = item.getLeave();
		if (leave > 0) {
			viewHolder._leave.setVisibility(View.VISIBLE);
			
			// The purs_leave resource is a format string that takes the count, so with leave = 12
			// the text contains "12".
			String leaveText = String.format(inflator.getContext().getResources().getString(R.string.purs_leave), leave);
			
			// highlight the number inside the formatted text
			int start = leaveText.indexOf(String.valueOf(leave));
			// For leave = 12 with the first "12" found at index s, the span covers [s, s+2), so
			// only the digits are coloured.
			int end = start + String.valueOf(leave).length();
			SpannableStringBuilder builder = new SpannableStringBuilder(leaveText);
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#008000"));
			builder.setSpan(greenSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			viewHolder._leave.setText(builder);
		} else {
			// Clearing the text as well as hiding the view keeps a recycled row from holding the
			// previous record's count.
			viewHolder._leave.setText("");
			viewHolder._leave.setVisibility(View.GONE);
		}
		
		String path = item.getImage();
		if (!TextUtils.isEmpty(path)) {
			String imgUrl = "http://www.fabric-site.example/sell/ProductPhoto/MiddlePhoto/" + path;
			// Glide loads the middle-size photo asynchronously into the recycled ImageView.
			Glide.with(parent.getContext()).load(imgUrl).into(viewHolder._image);

		}else {
			// The default drawable also goes through Glide, so it replaces any load still pending
			// for this view from its earlier record.
			Glide.with(parent.getContext()).load(R.drawable.buy).into(viewHolder._image);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView _id;
		ImageView _image;
		TextView _title;
		TextView _quantity;
		TextView _time;
		ImageView _status_0;
		TextView _area;
		TextView _leave;
	}
	
}
