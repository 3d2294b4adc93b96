/*
 * Binds each CommonModel row to a list item view and loads its photo in the background. getView
 * reuses recycled views through ViewHolder tags, fills the text fields, and either shows a bitmap
 * from caches, starts an imageTask download, or shows a placeholder while the activity reports a
 * fling via setBusy. caches is indexed by list position and resized along with the data list in
 * setDataList; imageTask writes into it and calls notifyDataSetChanged so later bindings use the
 * stored bitmap.
 */
package cn.talvetec.zhaobu.mine.quote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.Arrays;
import java.util.List;

public class MyQuoteBuysAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private List<CommonModel> dataList;
	/**
	 * One slot per data position; null means the image has not been downloaded.
	 */
	private Bitmap[] caches;
	private MyQuoteBuysActivity activity;
	
	/**
	 * True during a fling, when getView skips starting downloads.
	 */
	private boolean flag_task_busy;//用于图片加载
	public MyQuoteBuysAdapter(LayoutInflater inflater, List<CommonModel> dataList,MyQuoteBuysActivity activity) {
		this.inflator = inflater;
		this.dataList = dataList;
		this.caches = new Bitmap[dataList.size()];
		this.activity = activity;
	}

	public void setDataList(List<CommonModel> dataList) {
		this.dataList = dataList;
		// Arrays.copyOf keeps bitmaps already loaded for earlier positions and pads new positions
		// with null, e.g. 20 slots become 40 after a second full page.
		this.caches = Arrays.copyOf(caches, dataList.size());
	}
	
	public void setBusy(boolean flag_task_busy) {
		this.flag_task_busy = flag_task_busy;
	}
	//返回数据集中Item数量
	@Override
	public int getCount() {
		return dataList.size();
	}
	//返回Item对象，用于onItemClick事件
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	//返回Item的id，用于onItemClick事件
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
	/**
	 * Stored in each row view's tag so findViewById runs only when a row view is first inflated.
	 */
	class ViewHolder {
		ImageView _image;
		TextView _quantity;
		Button _see;
		ImageView _status;
		TextView _time;
		TextView _title;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 开始时都为null，需要创建并填充
		if (null == convertView) {
			// 将布局文件转换成View对象
			convertView = inflator.inflate(R.layout.list_item_myquotebuys, parent, false);
					// 填充holder对象
			holder = new ViewHolder();
			holder._image = (ImageView) convertView.findViewById(R.id._image);
			holder._status = (ImageView) convertView.findViewById(R.id._status);
			holder._title = (TextView) convertView.findViewById(R.id._title);
			holder._quantity = (TextView) convertView.findViewById(R.id._quantity);
			holder._time = (TextView) convertView.findViewById(R.id._time);
			holder._see = (Button) convertView.findViewById(R.id._see);
			// 设置ViewHolder
			convertView.setTag(holder);
		} else {
			// 获得convertView中的holder对象
			holder = (ViewHolder) convertView.getTag();
		}
		// 获得数据集中的数据对象
		CommonModel model = (CommonModel) getItem(position);

		String photo0 = model.getParamStr1();
		String status = model.getParamStr5();
		// Only the status text "已找到" shows the status image; null or any other status hides it,
		// which also resets recycled rows.
		if(null!=status && status.equals("已找到")){
			holder._status.setVisibility(View.VISIBLE);
		}else{
			holder._status.setVisibility(View.GONE);
		}
		
		if(MyTool.isNotEmpty(photo0)){
			if (caches[position] != null) {
				holder._image.setImageBitmap(caches[position]);
			}else{
				// Images skipped here get the placeholder and load once the activity clears the
				// busy flag and re-binds the rows.
				if (!flag_task_busy) {//未快速滑动时，异步加载图片
					String url = "http://www.fabric-market.example/sell/ProductPhoto/MiddlePhoto/" + photo0;
					new imageTask().execute(holder, position, url);
				}else{
					holder._image.setImageResource(R.drawable.noimg);
				}
			}
		}else{
			holder._image.setImageResource(R.drawable.noimg);
		}

		String title = model.getParamStr2();
		// The title is parsed as HTML before display.
		holder._title.setText(Html.fromHtml(title));
		String quantity = "数量：" + model.getParamStr3();
		holder._quantity.setText(quantity);
		String time = model.getParamStr4();
		holder._time.setText(time);
		// Captured as final for the button listener, which opens MyQuotesActivity with this offer
		// id.
		final int offerId = model.getParamInt1();
		final String quoteCount = model.getParamInt2()+"人报价";
		holder._see.setText(quoteCount);
		holder._see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MyQuotesActivity.class);
		        intent.putExtra("offerId", offerId);
		        activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The holder and position travel with the task so onPostExecute can update that row and its
	 * cache slot.
	 */
	private class imageTask extends AsyncTask<Object, Void, Bitmap> {
		ViewHolder viewHolder;
		int position;
		@Override
		protected Bitmap doInBackground(Object... params) {
			viewHolder = (ViewHolder)params[0];
			position = (Integer)params[1];
			return ImageTool.DownloadImage(String.valueOf(params[2]));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed download leaves the row unchanged and the cache slot null, so a later
			// binding starts another download.
			if(null==bitmap) return;
			viewHolder._image.setImageBitmap(bitmap);
			caches[position] = bitmap;
			// Re-binding the visible rows makes getView take the bitmap from caches.
			notifyDataSetChanged();//刷新页面
		}
	}
}
