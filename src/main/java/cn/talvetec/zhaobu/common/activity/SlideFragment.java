/*
 * Shows a horizontally paged slideshow of images from a list of URIs, with a row of dot indicators
 * under it. Call init only after onCreateView has run, because init reads rootView. In init, one
 * loop builds a dot in pointList and a page in viewList for each URI, so both lists share the same
 * indexes. Those indexes drive the adapter and MyPageChangeListener. The pager's height is set to
 * fit the tallest image at the pager's width. Tapping a page opens ImagesActivity at that page.
 */
package cn.talvetec.zhaobu.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.util.MyApplication;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 必须继承Fragment，在那个布局中引用这个Fragment，用一个FrameLayout放置
 * 用fragmentManager.beginTransaction().replace(<这里是FrameLayout的id>, SlideFragment对象).commit()
 */
public class SlideFragment extends Fragment {
    /**
     * Pages in URI order; the adapter adds and removes these same View objects rather than
     * creating new ones.
     */
    private List<View> viewList=new ArrayList<>();
    /**
     * Dot indicators, one per page at the same index as viewList.
     */
    private List<ImageView> pointList=new ArrayList<>();

    /**
     * Written on every page change and not read anywhere in this class.
     */
    private int currentIndex=0;

    /**
     * May be set by the caller before init; otherwise init falls back to getActivity().
     */
    public Activity activity;

    /**
     * Kept so init can find the pager and the dot row after the view is inflated.
     */
    private View rootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView=inflater.inflate(R.layout.common_fragment_slide,container,false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void init(List<Uri> uris){
        getActivity();

        // The paths are collected up front so every page's click handler can send the full list to
        // ImagesActivity.
        final List<String> paths=new ArrayList<>();
        for(Uri uri:uris) {
            paths.add(uri.getPath());
        }


        ViewPager vp=(ViewPager)rootView.findViewById(R.id.viewPager);

        if(activity==null) {
            activity = getActivity();
        }

        LayoutInflater inflater=LayoutInflater.from(MyApplication.getContext());


        LinearLayout llCtrl=(LinearLayout)rootView.findViewById(R.id.pageCtrl);
        // The 2dp unit sizes the dots: each dot is 4 units wide with 1 unit of margin on each
        // side.
        int ctrlImgWidth=MyTool.dp2px(activity,2);


        // The pager's current width scales each image's height; if layout has not happened yet
        // this reads 0 and the computed height is 0 too.
        int vpWidth=vp.getWidth();
        float vpHeight=0;
        // A single image has nothing to page between, so the dot row is hidden.
        if(uris.size()==1){
            llCtrl.setVisibility(View.GONE);
        }else{
            llCtrl.setVisibility(View.VISIBLE);
        }
        for(int i=0;i<uris.size();i++){

            final Uri uri=uris.get(i);

            ImageView point=new ImageView(activity);
            LinearLayout.LayoutParams pointParams=new LinearLayout.LayoutParams(ctrlImgWidth*4,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointParams.setMargins(ctrlImgWidth,0,ctrlImgWidth,0);
            pointParams.gravity= Gravity.CENTER_VERTICAL;
            point.setLayoutParams(pointParams);
            point.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The first dot starts as active, to match the pager's initial position 0.
            if(i==0){
                point.setImageResource(R.drawable.slide_on);
            }else{
                point.setImageResource(R.drawable.slide_off);
            }
            llCtrl.addView(point);
            pointList.add(point);

            View pageView=inflater.inflate(R.layout.common_fragment_slide_viewpager,null);
            ImageView _image=(ImageView)pageView.findViewById(R.id._image);

            _image.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap bm=MyTool.getImage(uri);
            _image.setImageBitmap(bm);



            //点击看到大图

            final int currentI=i;
            _image.setClickable(true);
            _image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(activity, ImagesActivity.class);
                    intent.putExtra("param1",currentI);
                    intent.putExtra("param2", (ArrayList)paths);
                    startActivity(intent);
                }
            });


            // The height at pager width keeps the aspect ratio: a 400×300 bitmap with vpWidth 1080
            // gives 300/400×1080 = 810 px. The largest value across all images wins.
            float currentHeight=((float) bm.getHeight()/(float)bm.getWidth())*vpWidth;
            if(currentHeight>vpHeight){
                vpHeight=currentHeight;
            }

            viewList.add(pageView);
        }

        // The pager is sized to the tallest scaled image, so no page is cut off vertically; the
        // other images are stretched by FIT_XY.
        vp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) vpHeight));


        PagerAdapter pagerAdapter=new PagerAdapter() {
            @Override
            public int getCount() {
                if (viewList != null) {
                    return viewList.size();
                }
                return 0;
            }

            // Identity comparison works because instantiateItem returns the page View itself as
            // the key.
            @Override public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view from the pager; it stays in viewList so it can be added
                // again when the user pages back.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }
        };


        // The listener is added before the adapter is set, so page changes after attachment are
        // caught.
        vp.addOnPageChangeListener(new MyPageChangeListener());
        vp.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {


            // Loops over viewList's size but indexes pointList, relying on both lists having been
            // filled together in init.
            for (int i = 0; i < viewList.size(); i++) {
                if (i == position) {
                    pointList.get(i).setImageResource(R.drawable.slide_on);
                } else {
                    pointList.get(i).setImageResource(R.drawable.slide_off);
                }

            }
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

    }
}
