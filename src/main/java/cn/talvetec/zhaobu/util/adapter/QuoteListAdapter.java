/*
 * Lists quotes with id, title, sender, time and a small photo fetched in the background. caches
 * holds one bitmap per position and is resized or cleared by setDataList, so its length matches
 * dataList before getView indexes it. A missing image starts an imageTask only while
 * setBusy(false) is in effect; otherwise the placeholder stays until a later redraw. Each task
 * remembers the list it was started for and discards its result if that list has since been
 * replaced.
 */
package cn.talvetec.zhaobu.util.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.mine.bean.Quote;
import cn.talvetec.zhaobu.util.ImageTool;

import java.util.Arrays;
import java.util.List;

public class QuoteListAdapter extends BaseAdapter{
	private LayoutInflater inflator;
	private List<Quote> dataList;
		
	private Bitmap[] caches;
	private boolean flag_task_busy;

	public QuoteListAdapter(LayoutInflater inflator,List<Quote> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;
		
		// Sizes the cache to the list; an empty list gives a zero-length array, and setDataList
		// keeps the two lengths equal.
		caches = new Bitmap[dataList.size()];
	}
	
	//更新数据列表
	public void setDataList(List<Quote> dataList) {
		// The same list grown by a page keeps its rows' bitmaps; another list starts with none.
		caches = dataList == this.dataList ? Arrays.copyOf(caches, dataList.size()) : new Bitmap[dataList.size()];
		this.dataList = dataList;
	}
	
	public void setBusy(boolean flag ){
		this.flag_task_busy = flag;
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
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			convertView = inflator.inflate(R.layout.list_item_quotelist, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder._id = (TextView) convertView.findViewById(R.id.quoteId);
			viewHolder._image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder._title = (TextView) convertView.findViewById(R.id.title);
			viewHolder._sender = (TextView) convertView.findViewById(R.id.sender);
			viewHolder._time = (TextView) convertView.findViewById(R.id.time);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Quote item = (Quote)getItem(position);
		
		viewHolder._id.setText(String.valueOf(item.getQuoteId()));
		// Html.fromHtml renders any markup in the title.
		viewHolder._title.setText(Html.fromHtml(item.getTitle()));
		viewHolder._sender.setText(item.getSender());
		viewHolder._time.setText(item.getTime());
		
		// A null or empty image name means there is no photo, so only the placeholder is shown.
		if(item.getImage()!=null && !item.getImage().equals("")){
			//启动异步加载图片
			if(caches[position] != null){
				viewHolder._image.setImageBitmap(caches[position] );
			}else{
				if(!flag_task_busy){
					// The placeholder covers the row while the download runs, so a recycled row
					// does not keep showing another quote's photo.
					viewHolder._image.setImageResource(R.drawable.noimg);
					String imgUrl = "http://www.fabric-site.example/sell/ProductPhoto/SmallPhoto/"+item.getImage();
					new imageTask().execute(viewHolder, position, imgUrl);
					
				}else{
					viewHolder._image.setImageResource(R.drawable.noimg);
				}
			}
		}else{
			viewHolder._image.setImageResource(R.drawable.noimg);
		}
		
		return convertView;
	}
	
	private class imageTask extends AsyncTask<Object, Void, Bitmap>{
		ViewHolder viewHolder;
		int position;
		/**
		 * Captured when the task is created on the UI thread, before any later setDataList call,
		 * so onPostExecute can tell whether the list was swapped in the meantime.
		 */
		List<Quote> list = dataList;
		@Override
		protected Bitmap doInBackground(Object... params) {
			viewHolder = (ViewHolder)params[0];
			// params follow the order passed to execute: holder, position, URL.
			position = (int)params[1];
			return ImageTool.DownloadImage(String.valueOf(params[2]));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap keeps the slot empty, so the image is fetched again on the next
			// redraw. A result for a list that setDataList has since replaced is dropped.
			if(result==null || list!=dataList){
				return;
			}
			viewHolder._image.setImageBitmap(result );
			caches[position] = result;
			// The redraw lets any row now showing this position pick up the cached bitmap.
			notifyDataSetChanged();
		}
		
	}
	
	class ViewHolder {
		TextView _id;
		ImageView _image;
		TextView _title;
		TextView _sender;
		TextView _time;
	}
	
}
