/*
 * Fills a grid with company entries, each showing a title and an image downloaded on demand.
 * Bitmaps are kept in cacheList, with one slot per position created at construction, so a row that
 * has already been fetched is drawn from memory. When no bitmap is cached, getView shows a
 * placeholder and, unless setBusy(true) is in effect, starts an imageTask. The task stores its
 * result in the slot and calls notifyDataSetChanged to redraw the rows.
 */
package cn.talvetec.zhaobu.util.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter{
	private LayoutInflater inflator;
	private List<Com> dataList;
	
	/**
	 * Every slot starts null and is filled only by a finished download for that position.
	 */
	private List<Bitmap> cacheList;
	/**
	 * While true, getView starts no downloads and shows only the placeholder.
	 */
	private boolean flag_task_busy;

	public GridAdapter(LayoutInflater inflator,List<Com> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;
		cacheList = new ArrayList<Bitmap>();
		for(int i=0;i<dataList.size();i++){
			cacheList.add(null);
		}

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
			convertView = inflator.inflate(R.layout.list_item_show, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder._image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder._title = (TextView) convertView.findViewById(R.id.title);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Com item = (Com)getItem(position);
		
		viewHolder._title.setText(item.getTitle());
		if(item.getImage()!=null && !item.getImage().equals("")){
			if(cacheList.get(position) != null){
				viewHolder._image.setImageBitmap(cacheList.get(position) );
			}else{
				//启动异步加载图片
				if(!flag_task_busy){
					viewHolder._image.setImageResource(R.drawable.noimg);
					String imgUrl = "http://www.fabric-site.example/company/photo/"+item.getImage();
					// The holder and position travel with the task, so the result can be placed on
					// the row and in its cache slot.
					new imageTask().execute(viewHolder,position,imgUrl);
					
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
		@Override
		protected Bitmap doInBackground(Object... params) {
			viewHolder = (ViewHolder)params[0];
			position = (int)params[1];
			return ImageTool.DownloadImage(String.valueOf(params[2]));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download leaves the slot null, so the next redraw tries again.
			if(result==null){
				return;
			}
			viewHolder._image.setImageBitmap(result );
			cacheList.set(position, result);
			notifyDataSetChanged();
		}
		
	}
	
	//返回cacheList的引用
	public List<Bitmap> getCacheList(){
		// The list is returned live rather than copied, so changes made by callers are seen by
		// getView.
		return cacheList;
	}
	
	class ViewHolder {
		ImageView _image;
		TextView _title;
	}

}
