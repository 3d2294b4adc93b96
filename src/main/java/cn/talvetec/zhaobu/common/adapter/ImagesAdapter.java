/*
 * Feeds a ViewPager from a prebuilt list of views, one view per page, adding and removing the same
 * instances as pages come and go.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ImagesAdapter extends PagerAdapter {
  private List<View> views;

  public ImagesAdapter(List<View> views) {
    this.views = views;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView(views.get(position));
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ((ViewPager) container).addView(views.get(position));
    return views.get(position);
  }

  @Override
  public int getCount() {
    // A null list is treated as zero pages.
    if (views != null)
      return views.size();
    return 0;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as its key, so identity comparison is enough to
    // match a key to its view.
    return view == object;
  }
}
