/*
 * Shows the bitmaps held by the MyApplication object in a Gallery, starting at the position stored
 * there. Tapping any image closes the screen.
 */
package cn.talvetec.zhaobu.home.buy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.util.MyApplication;
import cn.talvetec.zhaobu.common.adapter.GalleryPagerAdapter;

import java.util.List;

/**
 * 图片滑动展示
 */
public class SliderActivity extends BaseActivity {	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider);
		
		// The list and position must already be set on the application object before this screen
		// starts.
		MyApplication myApplication = (MyApplication) getApplication();
		List<Bitmap> list = myApplication.getList();
		int position = myApplication.getPosition();
		
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryPagerAdapter(this,getLayoutInflater(), list));
		gallery.setSelection(position);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				finish();
			}
		});
	}
}
