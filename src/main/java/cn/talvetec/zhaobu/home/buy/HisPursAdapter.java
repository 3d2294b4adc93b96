/*
 * Binds PurModel rows to adapter_hispurs views and downloads each row's photo on demand into a
 * Bitmap array indexed by row position. getView fills a reused ViewHolder and shows the cached
 * bitmap if there is one. Otherwise it starts imageTask, unless setBusy(true) has paused
 * downloads, in which case a placeholder is shown. A finished task stores its bitmap in the cache
 * and calls notifyDataSetChanged so rows rebind from the cache. setDataList must be called after
 * the list grows, so the cache keeps one slot per row.
 */
package cn.talvetec.zhaobu.home.buy;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.model.PurModel;
import cn.talvetec.zhaobu.util.ImageTool;

import java.util.Arrays;
import java.util.List;

public class HisPursAdapter extends BaseAdapter {
	
	/**
	 * Set by the list's scroll listener during a fling. While true, uncached rows get the
	 * placeholder and no download starts.
	 */
	private boolean flag_task_busy;
	private LayoutInflater inflator;
	private List<PurModel> dataList;
	/**
	 * One slot per row position, null until that row's image has been downloaded.
	 */
	private Bitmap[] caches;

	public HisPursAdapter(LayoutInflater inflator,List<PurModel> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;
		this.caches = new Bitmap[dataList.size()];
	}

	public void setDataList(List<PurModel> dataList) {
		this.dataList = dataList;
		// Arrays.copyOf keeps earlier bitmaps at their positions and pads new slots with null. If
		// the list shrank, the trailing entries are dropped.
		caches = Arrays.copyOf(caches,dataList.size());
	}

	public void setBusy(boolean flag_busy) {
		this.flag_task_busy = flag_busy;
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
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated and their children looked up once; recycled rows reuse the holder
		// stored in the tag.
		if (view == null) {
			view = inflator.inflate(R.layout.adapter_hispurs, parent, false);
			viewHolder = new ViewHolder();
			viewHolder._id = (TextView) view.findViewById(R.id.buyId);
			viewHolder._image = (ImageView) view.findViewById(R.id.image);
			viewHolder._title = (TextView) view.findViewById(R.id.title);
			viewHolder._quantity = (TextView) view.findViewById(R.id.quantity);
			viewHolder._time = (TextView) view.findViewById(R.id.time);
			viewHolder._status_0 = (ImageView) view.findViewById(R.id.status_0);
			viewHolder._area = (TextView) view.findViewById(R.id._area);
			viewHolder._leave = (TextView) view.findViewById(R.id._leave);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		PurModel data = (PurModel) getItem(position);
		// The id is written into the row because the activity's click handler reads it back from
		// this view.
		viewHolder._id.setText(String.valueOf(data.getPurId()));
		viewHolder._title.setText(Html.fromHtml(data.getTitle()));
		viewHolder._quantity.setText(data.getQuantity());
		viewHolder._time.setText(data.getTime());
		String status = data.getStatus();
		// Only the exact status "已找到" shows the status_0 badge; null or any other value hides it.
		if (status != null && status.equals("已找到")) {
			viewHolder._status_0.setVisibility(View.VISIBLE);
		} else {
			viewHolder._status_0.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(data.getArea())){
			viewHolder._area.setVisibility(View.GONE);
		}else{
			viewHolder._area.setText(data.getArea());
			viewHolder._area.setVisibility(View.VISIBLE);
		}
		
		int leaveNum = data.getLeave();
		if (leaveNum > 0) {
			viewHolder._leave.setVisibility(View.VISIBLE);
			String leaveStr = inflator.getContext().getResources().getString(R.string.purs_leave);
			String _leaveStr = String.format(leaveStr, leaveNum);
			// Colors the first occurrence of the number in the formatted text green. For leaveNum
			// 12, _end is _pos + 2, so both digits are covered.
			int _pos = _leaveStr.indexOf(String.valueOf(leaveNum));
			int _end = String.valueOf(leaveNum).length() + _pos;
			SpannableStringBuilder leaveSpannable = new SpannableStringBuilder(_leaveStr);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#008000"));
			leaveSpannable.setSpan(span, _pos, _end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder._leave.setText(leaveSpannable);
		}else{
			viewHolder._leave.setText("");
			viewHolder._leave.setVisibility(View.GONE);
		}

		String imageName = data.getImage();
		if (!TextUtils.isEmpty(imageName)) {
			// A bitmap already downloaded for this position is reused, and no new download starts.
			if (caches[position] != null) {
				viewHolder._image.setImageBitmap(caches[position]);
			} else {
				if (!flag_task_busy) {
					String path = "http://www.fabric-market.example/sell/ProductPhoto/MiddlePhoto/" + imageName;
					new imageTask(view).execute(viewHolder, position, path);
				} else {
					// During a fling an uncached row shows the placeholder; the rebind that
					// follows when scrolling stops starts its download.
					viewHolder._image.setImageResource(R.drawable.buy);
				}
			}
		} else {
			viewHolder._image.setImageResource(R.drawable.buy);
		}
		return view;
	}

	private class imageTask extends WeakAsyncTask<Object,Void,Bitmap,Object> {
		ViewHolder viewHolder;
		int position;

		public imageTask(Object attachedObject) {
			super(attachedObject);
		}

		@Override
		protected Bitmap backgroundTask(Object attachedObject,
				Object... _params) {
			// The holder and position come from the execute arguments, so uiTask knows which view
			// and cache slot to fill.
			viewHolder = (ViewHolder) _params[0];
			position = (Integer) _params[1];
			return ImageTool.DownloadImage(String.valueOf(_params[2]));
		}

		@Override
		protected void uiTask(Object attachedObject, Bitmap bitmap) {
			// A failed download leaves the row's current image and its cache slot unchanged, so a
			// later bind tries again.
			if (bitmap == null) {
				return;
			}
			viewHolder._image.setImageBitmap(bitmap);
			caches[position] = bitmap;
			// Rebinding lets rows at this position pick up the bitmap from the cache.
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView _id;
		TextView _title;
		TextView _quantity;
		TextView _time;
		TextView _area;
		ImageView _image;
		ImageView _status_0;
		TextView _leave;
	}

}
