/*
 * Shows the companies that visited the user as rows with the visit time, company name, main
 * business, phone and a small thumbnail. Thumbnails are kept in the caches array by list position:
 * getView starts imageTask for an image name with an empty slot, and the task fills that slot on
 * success and rebinds. setBusy pauses new downloads, and setDataList keeps or resets the cache
 * depending on whether the same list object comes back.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.factory.bean.Com;
import cn.talvetec.zhaobu.util.ImageTool;

import java.util.Arrays;
import java.util.List;

public class MyVisitorsAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private List<Com> dataList;
	/**
	 * While true, getView starts no downloads and uncached rows keep the placeholder.
	 */
	private boolean flag_task_busy;
	private Bitmap[] caches;

	public MyVisitorsAdapter(LayoutInflater inflator, List<Com> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;
		// Cache slots line up with list positions; setDataList keeps them only for this same list
		// grown by a page.
		caches = new Bitmap[dataList.size()];
	}

	public void setDataList(List<Com> dataList) {
		// The same list grown by a page keeps its rows' bitmaps; another list starts with none.
		caches = dataList == this.dataList ? Arrays.copyOf(caches, dataList.size()) : new Bitmap[dataList.size()];
		this.dataList = dataList;
	}

	/**
	 * 是否正在加载中
	 */
	public void setBusy(boolean flag_task_busy) {
		this.flag_task_busy = flag_task_busy;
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
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row finds its five views once and keeps them in the tag for reuse.
		if (convertView == null) {
			// 没有使用过holder
			convertView = inflator.inflate(R.layout.list_item_myvisitors, parent, false);
			viewHolder = new ViewHolder();
			viewHolder._time=convertView.findViewById(R.id._time);
			viewHolder._image=convertView.findViewById(R.id._image);
			viewHolder._com=convertView.findViewById(R.id._com);
			viewHolder._major=convertView.findViewById(R.id._major);
			viewHolder._phone=convertView.findViewById(R.id._phone);
			convertView.setTag(viewHolder);
		} else {
			// 使用过holder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Com one = (Com) getItem(position);

		viewHolder._time.setText(one.getTime());
		viewHolder._com.setText(one.getCom());
		viewHolder._major.setText("主营："+one.getMajor());
		viewHolder._phone.setText(one.getPhone());

		// With no image name, or while busy, the row shows the placeholder. A cached slot is used
		// directly; otherwise the placeholder is shown while imageTask fetches the small company
		// photo for this position.
		if (one.getImage() != null && !one.getImage().equals("")) {
			if (caches[position] != null) {
				viewHolder._image.setImageBitmap(caches[position]);
			} else {
				if (!flag_task_busy) {
					viewHolder._image.setImageResource(R.drawable.noimg);
					String imageUrl = "http://www.market.example/company/SmallPhoto/" + one.getImage();
					// execute must be given the holder, the position and the URL, in that order.
					new imageTask().execute(viewHolder, position, imageUrl);
				} else {
					viewHolder._image.setImageResource(R.drawable.noimg);
				}
			}
		} else {
			viewHolder._image.setImageResource(R.drawable.noimg);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView _image;
		TextView _time;
		TextView _com;
		TextView _major;
		TextView _phone;
	}

	private class imageTask extends AsyncTask<Object, Void, Bitmap> {
		ViewHolder viewHolder;
		int position;
		/**
		 * Captured when the task is created on the UI thread and compared with the current list
		 * once the download ends.
		 */
		List<Com> list = dataList;

		@Override
		protected Bitmap doInBackground(Object... params) {
			viewHolder = (ViewHolder) params[0];
			position = (Integer) params[1];
			return ImageTool.DownloadImage(String.valueOf(params[2]));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A result for a list that setDataList has since replaced is dropped.
			if (result == null || list != dataList) {
				return;
			}
			viewHolder._image.setImageBitmap(result);
			// Storing before the rebind lets getView serve the row from the cache with no second
			// download.
			caches[position] = result;
			notifyDataSetChanged();
		}
	}
}
