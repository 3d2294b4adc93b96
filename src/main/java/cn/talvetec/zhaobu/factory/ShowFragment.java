/*
 * Shows one company's photo list with captions. onCreate requests a JSON list of image paths and
 * titles for the company id passed to the host activity. A static task then downloads each photo
 * off the UI thread and stacks the pictures and captions in a scroll view. The loading,
 * failure/retry, empty and content layouts are switched only by visibility, and retry reruns the
 * same request. Both network callbacks and the image task find views through the host activity,
 * and tapping a picture opens a viewer over all downloaded paths at that picture's index.
 */
package cn.talvetec.zhaobu.factory;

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
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShowFragment extends Fragment {

    /**
     * Host activity, cast in onCreate. It supplies the title text and the menu handler, and the
     * network callbacks use it to reach views and the UI thread.
     */
    private ComActivity activity;
    /**
     * Company id from the intent extra "param1", or 0 when the extra is absent; it is appended to
     * the list request's query either way.
     */
    private int comId;

    public ShowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ComActivity, or the cast throws ClassCastException.
        this.activity = (ComActivity) getActivity();
        this.comId = activity.getIntent().getIntExtra("param1", 0);
        // The first request starts here, before onCreateView inflates the layout, so it runs once
        // per fragment creation; later attempts come only from the retry button.
        dataTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show, container, false);

        TextView text_title = rootView.findViewById(R.id.show_nav_title);
        text_title.setText(activity.com);

        setViewClick(rootView);

        View menuView = rootView.findViewById(R.id.show_nav_menus);
        // The host activity attaches its own behaviour to the menu view.
        activity.setMoreClick(menuView);
        return rootView;
    }

    /**
     * Retry puts the load area back into its loading state before refetching, so a second failure
     * shows the fail text and retry button again through onFail.
     */
    private void setViewClick(View rootView) {
        rootView.findViewById(R.id.show_loadretry).setOnClickListener(v -> {
            rootView.findViewById(R.id.show_loading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.show_loadfail).setVisibility(View.GONE);
            rootView.findViewById(R.id.show_loadretry).setVisibility(View.GONE);
            dataTask();
        });
    }

    private void dataTask() {
        String url = "http://app.fabric-market.example/com/showList2?comId=" + comId;
        // Both callbacks move to the UI thread with runOnUiThread before they touch any view.
        NetUtils.builder().url(url).get(new NetUtils.CallBack() {

            private WeakReference<ComActivity> activityWeakReference;

            @Override
            public void onSuccess(String json) {
                activity.runOnUiThread(()->{
                    // Once the fragment is detached (the user left), its views are gone.
                    if (getActivity() == null) return;
                    // The loading wrapper is hidden for both the empty and the non-empty result.
                    activity.findViewById(R.id.show_layout_load).setVisibility(View.GONE);
                    JSONArray dataArray = JSON.parseArray(json);
                    // An empty array, or an empty or null body (no array), shows the "no content"
                    // layout and never starts the image task.
                    if (dataArray == null || dataArray.size() == 0) {
                        activity.findViewById(R.id.show_layout_no).setVisibility(View.VISIBLE);
                    } else {
                        activity.findViewById(R.id.show_layout_content).setVisibility(View.VISIBLE);
                        // urls and titles are parallel arrays: index i of each comes from the same
                        // JSON entry, and a missing key leaves null at that index.
                        String[] urls = new String[dataArray.size()];
                        String[] titles = new String[dataArray.size()];
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            String image = jsonObject.getString("image");
                            String title = jsonObject.getString("title");
                            titles[i] = title;
                            urls[i] = image;
                        }
                        // The two arrays reach backgroundTask as args[0] (paths) and args[1]
                        // (titles), in this order.
                        new imagesTask(activity).execute(urls, titles);
                    }
                });
            }

            @Override
            public void onFail() {
                // A failed request replaces the spinner with the failure message and the retry
                // button.
                activity.runOnUiThread(()->{
                    if (getActivity() == null) return;
                    activity.findViewById(R.id.show_loading).setVisibility(View.GONE);
                    activity.findViewById(R.id.show_loadfail).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.show_loadretry).setVisibility(View.VISIBLE);
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The task is static and gets the activity as a parameter in backgroundTask and uiTask, not
     * from a field. It returns the local URIs of the photos that downloaded, in list order.
     */
    static class imagesTask extends WeakAsyncTask<String[], Void, List<Uri>, Activity> {

        /**
         * All titles as sent, indexed by the original entry position, not by uriList position.
         */
        private String[] titles;
        // The titles of the photos that loaded, in uriList's order.
        private final List<String> loadedTitles = new ArrayList<>();
        
        public imagesTask(Activity activity) {
            super(activity);
        }

        @Override
        protected List<Uri> backgroundTask(Activity activity, String[]... args) {
            List<Uri> uriList = new ArrayList<>();
            String[] urls = args[0];
            titles = args[1];
            // Each path must have exactly one slash. For example, "a/b.jpg" splits into ["a",
            // "b.jpg"] and is stored under "/company/photo/a/" as "b.jpg", while "b.jpg" or
            // "a/b/c.jpg" is skipped along with its title.
            for (int i = 0; i < urls.length; i++) {
                String url = "http://www.fabric-market.example/company/photo/" + urls[i];
                String[] parts = urls[i].split("/");
                if (parts.length != 2) {
                    continue;
                }
                String finalDirectory = parts[0];
                String fileName = parts[1];
                Uri uri = ImageTool.getImage(url, "/company/photo/" + finalDirectory + "/", fileName);
                // Failed downloads are dropped with their titles, so uriList can be shorter than
                // titles.
                if (uri != null) {
                    uriList.add(uri);
                    loadedTitles.add(titles[i]);
                }
            }
            return uriList;
        }

        @Override
        protected void uiTask(Activity activity, List<Uri> uriList) {
            // When no photo downloaded, nothing is added and the content view stays empty; once
            // the page is left, its views are gone.
            if (uriList != null && uriList.size() > 0 && activity != null && !activity.isDestroyed()) {
                // A ScrollView takes a single direct child, so all pictures go inside the one
                // parentLayout added here.
                ScrollView scrollView = activity.findViewById(R.id.show_layout_content);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout parentLayout = new LinearLayout(activity);
                parentLayout.setLayoutParams(frameLayoutParams);
                scrollView.addView(parentLayout);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // 10 dp converted to pixels, used as the card margin and as the bottom padding
                // under each caption.
                int margin = MyTool.dp2px(activity, 10);
                layoutParams.setMargins(margin, margin, margin, margin);

                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setBackgroundResource(R.drawable.border);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(layoutParams);
                parentLayout.addView(linearLayout);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Every click listener holds this same list, so by the time a tap happens it holds
                // all paths; the picture's index i matches its position in it.
                List<String> imagePaths = new ArrayList<>();
                for (int i = 0; i < uriList.size(); i++) {
                    imagePaths.add(uriList.get(i).getPath());
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    imageView.setContentDescription(activity.getResources().getString(R.string.common_discription));
                    Bitmap bitmap = MyTool.getImage(uriList.get(i));
                    imageView.setLayoutParams(imageParams);
                    imageView.setImageBitmap(bitmap);
                    // 调整ImageView的宽高比例
                    imageView.setAdjustViewBounds(true);
                    linearLayout.addView(imageView);
                    // Effectively final copy of i for the click lambda.
                    int index = i;
                    imageView.setOnClickListener((View v) -> {
                        Intent intent = new Intent(activity, ImagesActivity.class);
                        intent.putExtra("param1", index);
                        // The cast works because ArrayList implements Serializable.
                        intent.putExtra("param2", (Serializable) imagePaths);
                        activity.startActivity(intent);
                    });
                    TextView textView = new TextView(activity);
                    // Captions reuse the image's parameters: full width, wrapped height.
                    textView.setLayoutParams(imageParams);
                    // loadedTitles follows uriList's index, so each picture keeps its own entry's
                    // title after a skipped or failed download.
                    textView.setText(loadedTitles.get(i));
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, 0, 0, margin);
                    linearLayout.addView(textView);
                }
            }
        }
    }
}
