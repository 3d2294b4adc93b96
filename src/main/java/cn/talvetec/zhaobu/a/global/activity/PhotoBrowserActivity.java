/*
 * Full-screen swipeable viewer for the image URLs in the "dataList" extra. Glide loads each URL
 * into an ImageView made by the PagerAdapter. It opens at the 1-based "pageNum" extra, and a
 * "current/total" label is kept in step through onPageSelected. Tapping any image closes the
 * screen.
 */
package cn.talvetec.zhaobu.a.global.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cn.talvetec.zhaobu.R;

/**
 * 网络图片浏览：dataList（图片地址），pageNum（从1开始）
 */
public class PhotoBrowserActivity extends BaseActivity {

    /**
     * Image URLs from the intent; the adapter and the page label both read from this list.
     */
    private ArrayList<String> dataList;
    private TextView _page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobrowser);

        dataList = getIntent().getStringArrayListExtra("dataList");
        // pageNum is 1-based and defaults to 1, the first image.
        int pageNum = getIntent().getIntExtra("pageNum", 1);

        _page = findViewById(R.id._page);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is the number of URLs.
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView, so matching is by identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new ImageView is created each time a page comes into the pager's range;
                // FIT_CENTER shows the whole image, scaled to fit.
                ImageView imageView = new ImageView(PhotoBrowserActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(PhotoBrowserActivity.this).load(dataList.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page's view when the pager drops it from its range, so only nearby
                // pages stay attached.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Converts the 1-based pageNum to the pager's 0-based index; for example, pageNum 3 opens
        // item 2.
        viewPager.setCurrentItem(pageNum - 1);
        // Sets the label directly because opening on the first page is not reported as a page
        // change, so without this the label would stay empty.
        showPage(viewPager.getCurrentItem());
    }

    private void showPage(int position) {
        // Shows a 1-based position, so item 2 of 5 shows "3/5".
        _page.setText((position + 1) + "/" + dataList.size());
    }
}
