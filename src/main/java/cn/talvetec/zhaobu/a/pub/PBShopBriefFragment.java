/*
 * Shows a shop's profile tab: main products, machines, yield, assets, an HTML brief and up to
 * three photos. onCreateView inflates the layout and at once POSTs the uid, and the response fills
 * the views on the main thread. Tapping the photo area opens PBShopPhotoActivity for the same
 * user. setUserId must be called before the view is created, because the request reads userId
 * then.
 */
package cn.talvetec.zhaobu.a.pub;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

public class PBShopBriefFragment extends Fragment {
    private View rootView;
    /**
     * Defaults to 0 when setUserId was never called.
     */
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_pbshop_brief, container, false);

        initView();
        // Runs after inflation because the response handler writes into rootView.
        initData();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoto();
            }
        });
    }

    private void initData() {
        String urlString = "http://app.fabricmarket.example/pub/PBShopBrief";
        NetUtils.builder().url(urlString)
                .add("uid", String.valueOf(userId))
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        JSONObject json = JSON.parseObject(responseBody);
                        // getActivity() is null once the fragment is detached, and then nothing is
                        // posted.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment can be detached between
                                // posting the runnable and its run.
                                if (getActivity() == null) return;
                                String major = json.getString("major");
                                ((TextView) rootView.findViewById(R.id._major)).setText(major);

                                String machine = json.getString("machine");
                                ((TextView) rootView.findViewById(R.id._machine)).setText(machine);

                                String yield = json.getString("yield");
                                ((TextView) rootView.findViewById(R.id._yield)).setText(yield);

                                String asset = json.getString("asset");
                                ((TextView) rootView.findViewById(R.id._asset)).setText(asset);

                                // The brief is rendered as HTML, and a null value becomes an empty
                                // string first.
                                String brief = json.getString("brief");
                                ((TextView) rootView.findViewById(R.id._brief)).setText(Html.fromHtml(brief == null ? "" : brief));

                                // At most the first three entries are shown. With two entries,
                                // _pic0 and _pic1 are loaded and _pic2 keeps its layout state. An
                                // empty or missing list hides the whole photo area.
                                JSONArray picList = json.getJSONArray("picList");
                                if (picList != null && picList.size() > 0) {
                                    rootView.findViewById(R.id.photo_view).setVisibility(View.VISIBLE);
                                    String pic = picList.getString(0);
                                    Glide.with(getActivity())
                                            .load("http://www.fabricmarket.example/company/photo/" + pic)
                                            .into((ImageView) rootView.findViewById(R.id._pic0));
                                    if (picList.size() > 1) {
                                        pic = picList.getString(1);
                                        Glide.with(getActivity())
                                                .load("http://www.fabricmarket.example/company/photo/" + pic)
                                                .into((ImageView) rootView.findViewById(R.id._pic1));
                                        if (picList.size() > 2) {
                                            pic = picList.getString(2);
                                            Glide.with(getActivity())
                                                    .load("http://www.fabricmarket.example/company/photo/" + pic)
                                                    .into((ImageView) rootView.findViewById(R.id._pic2));
                                        }
                                    }
                                } else {
                                    rootView.findViewById(R.id.photo_view).setVisibility(View.GONE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onFail() {

                    }
                });
    }


    /**
     * Passes the id under the same "userId" key that the activities read from their intents.
     */
    private void goPhoto() {
        Intent intent = new Intent(getActivity(), PBShopPhotoActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

}
