/*
 * Adapts a list of image Uris for an AdapterView, decoding each to a bitmap through
 * MyTool.getImage. The requestCode fixed at construction picks the layout. Value 1 uses
 * common_gallery_img1 and the MyConst.Size.BIG variant of getImage. Any other value uses
 * common_gallery_item and the adjustable scale type.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.util.MyConst;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.List;

// 相册
public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	private List<Uri> uris;
	private int requestCode;
	/**
	 * Used only on the requestCode-other-than-1 path; FIT_XY stretches each image to the view
	 * bounds until setScaleType changes it.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public GalleryAdapter(int requestCode,LayoutInflater inflator, List<Uri> photos) {
		this.inflator = inflator;
		this.uris = photos;
		this.requestCode = requestCode;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	@Override
	public int getCount() {
		return uris.size();
	}
	  
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Uri at that position.
        return  position;
    }
  
    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		// Since requestCode never changes after construction, every recycled view comes from the
		// same layout as the branch that reads its tagged holder.
		if(this.requestCode != 1) {
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.common_gallery_item, parent, false);
				holder = new ViewHolder();
				holder._image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder._image.setImageBitmap(MyTool.getImage(uris.get(position)));
			holder._image.setScaleType(scaleType);
		}else {
			if (convertView == null) {
			convertView = inflator.inflate(R.layout.common_gallery_img1, parent, false);
			holder = new ViewHolder();
			holder._image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder._image.setImageBitmap(MyTool.getImage(uris.get(position),MyConst.Size.BIG));
		}
        return convertView;
    }

	class ViewHolder {
		ImageView _image;
	}

}
