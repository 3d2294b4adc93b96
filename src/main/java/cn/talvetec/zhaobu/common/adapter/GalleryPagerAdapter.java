/*
 * Shows one Bitmap per position along with a row of dot indicators marking the current position.
 * When a row is first inflated, it builds one indicator ImageView per photo and keeps them in its
 * ViewHolder. getView then sets the image and scale type and switches each dot between the focused
 * and unfocused drawables.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.List;

// 相册
public class GalleryPagerAdapter extends BaseAdapter {

	/**
	 * Needed to create the indicator ImageViews and to convert their padding from dp to pixels.
	 */
	private Context context;
	private LayoutInflater inflator;
	private List<Bitmap> photos;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public GalleryPagerAdapter(Context context, LayoutInflater inflator, List<Bitmap> photos) {
		this.context = context;
		this.inflator = inflator;
		this.photos = photos;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Bitmap at that position.
        return  position;
    }
  
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.common_adapter_gallerypager, parent, false);
            holder = new ViewHolder();
            holder._image = (ImageView) convertView.findViewById(R.id.image);
            holder.pagers = new ArrayList<ImageView>();
            // 轮播点
            LinearLayout pagers = (LinearLayout) convertView.findViewById(R.id.pagers);
            // The dot count is taken from getCount at inflation time and stays with the recycled
            // view. With three photos, three dots are added, each with 5dp padding on every side.
            for (int i = 0; i < getCount(); i++) {
                ImageView pager = new ImageView(context);
                LinearLayout.LayoutParams _layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                _layoutParams.gravity = Gravity.CENTER_VERTICAL;
                int padding = MyTool.dp2px(context, 5f);
                pager.setPadding(padding, padding, padding, padding);
                pager.setLayoutParams(_layoutParams);
                pagers.addView(pager);// 加到ViewGroup
                holder.pagers.add(pager);// 加到列表
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder._image.setImageBitmap(photos.get(position));
        holder._image.setScaleType(scaleType);

        // For position 1 of three dots, dot 1 gets page_indicator_focused and dots 0 and 2 get
        // page_indicator_unfocused.
        for (int i = 0; i < holder.pagers.size(); i++) {
            if(i == position) {
                holder.pagers.get(i).setImageResource(R.drawable.page_indicator_focused);
            } else {
                holder.pagers.get(i).setImageResource(R.drawable.page_indicator_unfocused);
            }
        }

        return convertView;
    }

	class ViewHolder {
		ImageView _image;
        List<ImageView> pagers;
	}

}
