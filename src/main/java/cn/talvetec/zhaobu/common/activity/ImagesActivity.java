/*
 * Shows a swipeable set of local images and closes when any image is tapped. onCreate reads the
 * path list and the start index from the intent. A PagerAdapter then builds one ImageView for each
 * page it instantiates, decoding that file through MyTool.getImage, and removes the view again
 * when the pager drops the page.
 */
package cn.talvetec.zhaobu.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.List;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.util.MyTool;

/**
 * 查看大图：param2（本地图片路径列表），param1（开始位置，默认0）
 */
public class ImagesActivity extends BaseActivity {

    private List<String> paths;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        // Every starter puts an ArrayList<String> through putExtra(String, Serializable).
        paths = (List<String>) getIntent().getSerializableExtra("param2");
        int index = getIntent().getIntExtra("param1", 0);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // paths is not checked for null, so the "param2" extra is required.
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView itself, which is what lets destroyItem
                // cast it back to a View and remove it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagesActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The file is decoded when the page is created, on the UI thread.
                imageView.setImageBitmap(MyTool.getImage(Uri.fromFile(new File(paths.get(position)))));
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pager has a count to move within.
        viewPager.setCurrentItem(index);
    }
}
