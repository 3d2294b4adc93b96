/*
 * Shows banner images in a list, one row per path string. Each getView binds the row, shows its
 * progress view and starts a bannerTask. The task prefixes the path with a fixed server address
 * and asks ImageTool for the image off the main thread. onPostExecute then sets the bitmap, or the
 * midbanner drawable when no Uri came back. setDataList swaps the list reference that every later
 * call reads.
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

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.List;

public class BannersAdapter extends BaseAdapter
{
	
	private LayoutInflater inflator;

	private List<String> dataList;
	
	private Activity activity;
	
	public BannersAdapter(LayoutInflater inflator,List<String> dataList,Activity activity)
	{
		this.inflator = inflator;
		this.dataList = dataList;
		
		this.activity = activity;
	}
	
	public void setDataList(List<String> dataList)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if(convertView==null)
		{	
			convertView = inflator.inflate(R.layout.adapter_banners, parent,false);
			holder = new ViewHolder();
			
			holder._image = (ImageView) convertView.findViewById(R.id._image);
			holder._progress = (View) convertView.findViewById(R.id._progress);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		//得到该横幅的路径
		String path = (String) getItem(position);
		
		//绘制背景
		// The image's tag names the path this row shows; a task for another path leaves the row.
		holder._image.setTag(path);
		if(path!=null&&!path.isEmpty())
		{
			holder._progress.setVisibility(View.VISIBLE);
			// The path and the holder go in as untyped params, and doInBackground reads them back
			// at indices 0 and 1, so this order must match.
			new bannerTask().execute(path,holder);
		}else{
			// A null or empty path skips the task entirely and shows the default drawable at once.
			holder._image.setImageResource(R.drawable.midbanner);
			holder._progress.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		ImageView _image;
		View _progress;
	}
	
	/**
	 * 加载信息
	 */
	private class bannerTask extends AsyncTask<Object, Void, Uri>
	{
		private ViewHolder viewHolder;
		private String path;
		
		@Override
		protected Uri doInBackground(Object... params) 
		{
			viewHolder = (ViewHolder) params[1];
			
			path = (String) params[0];
			
			String realSrcPath = "http://www.fabric-app.example/img/wap/banner/"+path;
			
			//切分路径，在本地文件夹中以文件夹的形式保存
			String regex = "/";
			// Only a split into exactly two parts is fetched, with the second part as the file
			// name: "top/a.jpg" gives "a.jpg", while "a.jpg", "x/y/a.jpg" or "top/" (split drops
			// the trailing empty part) return null and end on the default image.
			String[] paths = path.split(regex);
			
			//两个元素的
			if(paths.length==2)
			{
				//寻找图片
				Uri uri = ImageTool.getImage(realSrcPath, "banner/", paths[1]);
				
				//成功返回路径
				return uri;
			}else{
				return null;
			}
			
		}
		
		@Override
		protected void onPostExecute(Uri result) 
		{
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
				viewHolder._image.setImageResource(R.drawable.midbanner);
			}
		}
	}
}
