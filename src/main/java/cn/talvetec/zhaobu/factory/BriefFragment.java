/*
 * Loads one company's profile for its ComActivity host, fills the brief screen and prepares the
 * data the host needs for sharing. onCreate fires the request before any view exists. The response
 * callback hops to the UI thread, finds views through the host activity, and writes com, logo,
 * url, username and brief into the host's shareMap before wiring the host's "more" menu. Two
 * follow-up WeakAsyncTasks start from there: imageTask caches the logo locally and makes it
 * tappable, and briefTask adds expand and collapse buttons when the brief runs past ten lines. A
 * failed request shows a retry button that reissues the same request.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BriefFragment extends Fragment {

    /**
     * Holds the host cast to ComActivity, so this fragment only works inside it; the fragment
     * reads the host's comId, com and shareMap and calls its setMoreClick directly.
     */
    private ComActivity activity;

    /**
     * Because the request starts here, before onCreateView, the callback finds views through the
     * activity rather than through the fragment's root.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ComActivity) getActivity();
        dataTask();
    }

    /**
     * The title comes from the name passed in the host's intent, not from the response.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brief, container, false);

        ((TextView) rootView.findViewById(R.id.brief_nav_title)).setText(activity.com);
        setViewClick(rootView);

        return rootView;
    }

    private void dataTask() {
        String url = "http://app.cloth.example/com/brief?comId=" + activity.comId;

        NetUtils.builder().url(url).get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(final String json) {
                // The fragment may detach while the request is in flight, and again between
                // posting and running the Runnable, hence the check both here and inside.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().findViewById(R.id.brief_layout_load).setVisibility(View.GONE);
                        getActivity().findViewById(R.id.brief_layout_content).setVisibility(View.VISIBLE);

                        JSONObject data = JSON.parseObject(json);
                        data.getString("wapHead");
                        String logo = data.getString("wapLogo");
                        String company = data.getString("com");
                        activity.shareMap.put("com", company);
                        // A vip value of 1 shows the badge; fastjson's getIntValue yields 0 for a
                        // missing key, which leaves the badge hidden.
                        int vip = data.getIntValue("vip");
                        String username = data.getString("username");
                        String major = data.getString("major");
                        String capital = data.getString("capital");
                        String output = data.getString("output");
                        String machine = data.getString("machine");
                        String brief = data.getString("brief");

                        // 设置公司名称
                        ((TextView) getActivity().findViewById(R.id.brief_com)).setText(company);

                        if (vip == 1) {
                            getActivity().findViewById(R.id.brief_vip).setVisibility(View.VISIBLE);
                        }

                        // 载入LOGO
                        if (logo != null && !logo.isEmpty()) {
                            new imageTask(activity).execute(logo);
                            activity.shareMap.put("logo", "http://www.cloth.example/img/wap/logo/" + logo);
                        } else {
                            activity.shareMap.put("logo", "http://www.cloth.example/images/wap/logo.jpg");
                        }

                        // 标记url
                        activity.shareMap.put("url", "http://" + username + ".cloth.example");
                        activity.shareMap.put("username", username);

                        // Tags are stripped for the share text and the result is cut to 140
                        // characters, so a 300-character brief is shared as characters 0 to 139.
                        // The screen below still shows the full formatted brief.
                        String briefText = Html.fromHtml(brief).toString();
                        if (briefText.length() > 140) {
                            briefText = briefText.substring(0, 140);
                        }

                        // Once brief is stored, every share entry is set, and only then is the
                        // host's menu attached below, so a share started from that menu reads
                        // filled values.
                        activity.shareMap.put("brief", briefText);

                        // 设置菜单
                        activity.setMoreClick(activity.findViewById(R.id.brief_nav_menus));

                        // 设置详细信息
                        ((TextView) getActivity().findViewById(R.id.brief_major)).setText(major);
                        ((TextView) getActivity().findViewById(R.id.brief_capital)).setText(capital);
                        ((TextView) getActivity().findViewById(R.id.brief_machine)).setText(machine);
                        ((TextView) getActivity().findViewById(R.id.brief_output)).setText(output);
                        ((TextView) getActivity().findViewById(R.id.brief_brief)).setText(Html.fromHtml(brief));

                        // 设置长简介按钮
                        new briefTask(activity).execute();
                    }
                });
            }

            @Override
            public void onFail() {
                // The activity is captured once so the UI step updates the activity it was posted
                // to; the inner check still skips the update if the fragment detached in the
                // meantime.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    if (getActivity() == null) return;
                    activity.findViewById(R.id.brief_loading).setVisibility(View.GONE);
                    activity.findViewById(R.id.brief_loadfail).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.brief_loadretry).setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * The retry button lives in the fragment's own root view. Tapping it restores the loading
     * indicator and reissues the request.
     */
    private void setViewClick(final View rootView) {
        Button retryBtn = (Button) rootView.findViewById(R.id.brief_loadretry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.brief_loading).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.brief_loadfail).setVisibility(View.GONE);
                rootView.findViewById(R.id.brief_loadretry).setVisibility(View.GONE);
                dataTask();
            }
        });
    }

    /**
     * LOGO图片task
     */
    private class imageTask extends WeakAsyncTask<String, Void, Uri, Activity> {

        public imageTask(Activity activity) {
            super(activity);
        }

        /**
         * Turns the logo path from the response into a download address and a local cache
         * location, and returns ImageTool.getImage's Uri for the stored file.
         */
        @Override
        protected Uri backgroundTask(Activity activity, String... params) {
            Uri uri = null;
            String url = "http://www.cloth.example/img/wap/logo/" + params[0];
            String[] logos = params[0].split("/");
            // Only a two-part path is handled: "12/x.jpg" is stored as x.jpg under logo/12/. A
            // path with no slash, or with more than one, returns null and the logo stays unset.
            if (logos.length == 2) {
                String fileName = logos[1];
                String filePath = "logo/" + logos[0] + "/";
                uri = ImageTool.getImage(url, filePath, fileName);
            }

            return uri;
        }

        /**
         * Skips the update when the download gave no Uri or the fragment has detached.
         */
        @Override
        protected void uiTask(Activity activity, Uri uri) {
            if (uri != null && getActivity() != null) {
                ((ImageView) getActivity().findViewById(R.id.brief_logo)).setImageBitmap(MyTool.getImage(uri));

                // The single local path goes to ImagesActivity as "param2" when the logo is
                // tapped, so the viewer opens the cached copy.
                final ArrayList<String> paths = new ArrayList<>();
                paths.add(uri.getPath());

                //添加图片点击事件
                getActivity().findViewById(R.id.brief_logo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ImagesActivity.class);
                        intent.putExtra("param2", paths);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 长简介task
     */
    private class briefTask extends WeakAsyncTask<Void, Void, Void, Activity> {

        public briefTask(Activity activity) {
            super(activity);
        }

        /**
         * Adds no work of its own. Running as a task pushes uiTask to a later UI-thread step,
         * after dataTask's Runnable has set the brief text.
         */
        @Override
        protected Void backgroundTask(Activity activity, Void... params) {
            return super.backgroundTask(activity, params);
        }

        @Override
        protected void uiTask(Activity activity,Void result) {
            // Once the fragment is detached (the user left), its views are gone.
            if (getActivity() == null) return;
            // 设置长简介按钮
            TextView brief = (TextView) activity.findViewById(R.id.brief_brief);
            // getLineCount reports the laid-out line count of the text set earlier, which is why
            // this check runs in this later step rather than inline after setText.
            int lineNum = brief.getLineCount();
            // Briefs of ten lines or fewer get no buttons. Above that, "long" lifts the limit to
            // 200 lines and "short" returns to ten, each hiding itself and showing the other.
            if (lineNum > 10) {
                final Button longBtn = (Button) activity.findViewById(R.id.brief_longbrief);
                longBtn.setVisibility(View.VISIBLE);

                Drawable returnDrawable = getResources().getDrawable(R.drawable.icon_more2_orange);
                // setCompoundDrawables draws with the drawable's own bounds, so each icon is given
                // a box 40 pixels wide and 50 high, starting 10 pixels in.
                returnDrawable.setBounds(10, 0, 50, 50);
                longBtn.setCompoundDrawables(null, null, returnDrawable, null);

                final Button shortBtn = (Button) activity.findViewById(R.id.brief_shortbrief);
                Drawable returnDrawable2 = getResources().getDrawable(R.drawable.icon_more4_orange);
                returnDrawable2.setBounds(10, 0, 50, 50);
                shortBtn.setCompoundDrawables(null, null, returnDrawable2, null);

                longBtn.setOnClickListener((View view)  ->{
                    longBtn.setVisibility(View.GONE);
                    shortBtn.setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.brief_brief)).setMaxLines(200);
                });

                shortBtn.setOnClickListener((View view) -> {
                    longBtn.setVisibility(View.VISIBLE);
                    shortBtn.setVisibility(View.GONE);
                    ((TextView) activity.findViewById(R.id.brief_brief)).setMaxLines(10);
                });
            }
        }
    }
}
