/*
 * Feeds a ListView a fixed menu of four rows: getCount returns 4, and getItem and getItemId both
 * return the position itself. getView inflates adapter_managenav rows, keeps their child views in
 * a ViewHolder stored as the row's tag, then sets the title, a dark gray text color and an icon
 * chosen by position.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;

public class ManageNavAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	
	public ManageNavAdapter(LayoutInflater inflator) {
		this.inflator = inflator;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows already carry their holder as the tag, so the findViewById lookups run
		// only once per inflated row.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.adapter_managenav, parent,
					false);
			holder = new ViewHolder();
			holder._image = (ImageView) convertView.findViewById(R.id._image);
			holder._title = (TextView) convertView.findViewById(R.id._title);
			holder._text = (TextView) convertView.findViewById(R.id._text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only positions 0 to 3 arrive because the count is 4; the _text view is not set anywhere
		// here.
		switch (position) {
		case 0:
			holder._title.setText("旺铺编辑");
			holder._title.setTextColor(Color.DKGRAY);
			holder._image.setBackgroundResource(R.drawable.managenav_edit);
			break;
		case 1:
			holder._title.setText("分享旺铺");
			holder._title.setTextColor(Color.DKGRAY);
			holder._image.setBackgroundResource(R.drawable.managenav_share);
			break;
		case 2:
			holder._title.setText("旺铺预览");
			holder._title.setTextColor(Color.DKGRAY);
			holder._image.setBackgroundResource(R.drawable.managenav_preview);
			break;
		case 3:
			holder._title.setText("旺铺二维码");
			holder._title.setTextColor(Color.DKGRAY);
			holder._image.setBackgroundResource(R.drawable.managenav_code);
			break;
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView _image;
		TextView _title;
		TextView _text;
	}
}
