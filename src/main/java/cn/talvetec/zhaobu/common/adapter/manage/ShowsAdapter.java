/*
 * Shows Show records in a list, one row per element: photo id, title and order number as text,
 * plus an image loaded in the background. getView sets the text at once, then starts an imageTask
 * for a non-empty photo path. The task builds the full address and asks ImageTool for the image
 * under "show/". On the main thread it sets the bitmap, or the show drawable when no Uri came
 * back. setDataList swaps the list reference that later calls read.
 */
package cn.talvetec.zhaobu.common.adapter.manage;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.model.Show;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.List;

public class ShowsAdapter extends BaseAdapter
{
	
	private LayoutInflater inflator;

	private List<Show> dataList;
	
	private Activity activity;
	
	public ShowsAdapter(LayoutInflater inflator,List<Show> dataList,Activity activity)
	{
		this.inflator = inflator;
		this.dataList = dataList;
		
		this.activity = activity;
	}
	
	public void setDataList(List<Show> dataList)
	{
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
		// The id is just the position, so it does not follow a Show if the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if(convertView==null)
		{	
			convertView = inflator.inflate(R.layout.adapter_shows, parent,false);
			holder = new ViewHolder();
			
			holder._image = (ImageView) convertView.findViewById(R.id._image);
			holder._progress = (View) convertView.findViewById(R.id._progress);

			holder._title = (TextView) convertView.findViewById(R.id._title);
			holder._dOrder = (TextView) convertView.findViewById(R.id._dOrder);
			holder._photoId = (TextView) convertView.findViewById(R.id._photoId);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		//得到该橱窗的路径
		Show show = (Show) getItem(position);
		
		String path = show.getPhoto();
		String title = show.getTitle();
		int dOrder = show.getOrderNo();
		int photoId = show.getPhotoId();
		
		//显示序号
		holder._photoId.setText(String.valueOf(photoId));
		holder._title.setText(title);
		holder._dOrder.setText("序号："+dOrder);
		
		
		//绘制背景
		// The image's tag names the path this row shows; a task for another path leaves the row.
		holder._image.setTag(path);
		if(path!=null&&!path.isEmpty())
		{
			holder._progress.setVisibility(View.VISIBLE);
			// Path first, holder second, matching the indices doInBackground reads back.
			new imageTask().execute(path,holder);
		}else{
			holder._image.setImageResource(R.drawable.show);
			holder._progress.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		ImageView _image;
		View _progress;
		
		TextView _title,_dOrder,_photoId;
	}
	
	/**
	 * 加载信息
	 */
	private class imageTask extends AsyncTask<Object, Void, Uri>
	{
		private ViewHolder viewHolder;
		private String path;
		
		@Override
		protected Uri doInBackground(Object... params) 
		{
			viewHolder = (ViewHolder) params[1];
			
			path = (String) params[0];
			
			String realSrcPath = "http://www.fabric-app.example/company/photo/"+path;
			
			//切分路径，在本地文件夹中以文件夹的形式保存
			String regex = "/";
			// Only a path that splits into exactly two parts is fetched, the second being the file
			// name: "c1/p.jpg" gives "p.jpg", while "p.jpg" or "c1/x/p.jpg" return null and the
			// row gets the default drawable.
			String[] paths = path.split(regex);
			
			//两个元素的
			if(paths.length==2)
			{
				//寻找图片
				Uri uri = ImageTool.getImage(realSrcPath, "show/", paths[1]);
				
				//成功返回路径
				return uri;
			}else{
				return null;
			}
			
		}
		
		@Override
		protected void onPostExecute(Uri result) 
		{
			// This check comes before the progress view is hidden, so a newer task for the same
			// row keeps its indicator showing.
			if(!path.equals(viewHolder._image.getTag()))
			{
				return;
			}
			//进度条取消
			viewHolder._progress.setVisibility(View.GONE);
			
			//成功
			if(result!=null)
			{
				//设置背景
				viewHolder._image.setImageBitmap(MyTool.getImage(result));
			}else{
				//显示默认的图标
				viewHolder._image.setImageResource(R.drawable.show);
			}
		}
	}
}
