/*
 * Builds the home feed: a banner and four shortcut menus sit in a header above a paged list of
 * posts fetched as JSON. initData shows the loading state, then fires the banner request and the
 * first-page request in parallel. The first page replaces the adapter's data and hides the status
 * layout, or shows the error state, whose tap reruns initData. Scrolling to the end calls
 * loadMoreMoment, which asks for pageNum + 1. Opening the publish page sets updateData, so the
 * next onResume reloads page one. Post taps and the publish button open UniUtils pages when logged
 * in and the login screen otherwise.
 */
package cn.talvetec.zhaobu.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.jalvozo.androidkit.statuslayout.StatusLayout;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.PhotoBrowserActivity;
import cn.talvetec.zhaobu.a.global.activity.SearchActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.model.MomentDTO;
import cn.talvetec.zhaobu.a.global.model.Pic_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.settings.DelegateActivity;
import cn.talvetec.zhaobu.a.pub.OfferListActivity;
import cn.talvetec.zhaobu.common.activity.HtmlActivity;
import cn.talvetec.zhaobu.common.adapter.HomeAdapter;
import cn.talvetec.zhaobu.factory.ShopListActivity;
import cn.talvetec.zhaobu.home.buy.PurListActivity;
import cn.talvetec.zhaobu.mine.LoginActivity;
import cn.talvetec.zhaobu.mine.settings.WillBuyActivity;
import cn.talvetec.zhaobu.mine.settings.WillSellActivity;
import cn.talvetec.zhaobu.util.UniUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Host activity, used for runOnUiThread in the network callbacks and as the context for
     * intents and UniUtils.
     */
    private MainActivity activity;

    /**
     * Status overlay, switched between loading, error and hidden by the data requests.
     */
    private StatusLayout emptyLayout;

    private HomeAdapter adapter;
    /**
     * Last page loaded successfully: initData and reloadMoment set it to 1, and loadMoreMoment
     * advances it only after a non-empty page.
     */
    private int pageNum;
    private List<Object> dataList;

    private BGABanner _banner;

    /**
     * Set when the publish page is opened and consumed once by onResume.
     */
    private boolean updateData = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Assigned before initView and initData, because their listeners and callbacks run through
        // it.
        activity = (MainActivity) getActivity();
        initView(root);
        // initData must follow initView, since it uses emptyLayout and, through initFlash,
        // _banner.
        initData();
        return root;
    }

    private void initView(View root) {
        emptyLayout = root.findViewById(R.id.emptyLayout);
        // The error tap reruns the whole first load, banner included.
        emptyLayout.setOnErrorClickListener(()->{
            initData();
        });

        View _search = root.findViewById(R.id._search);
        _search.setOnClickListener(v->{
            startActivity(new Intent(getActivity(), SearchActivity.class));
        });

        /// 分享信息按钮
        View _publish = root.findViewById(R.id.publishMoment);
        _publish.setOnClickListener(v -> {
            if(MyTool.isLogin()){
                updateData = true;

                Account_M account = MyTool.getAccount();
                // trimToEmpty turns missing account fields into empty strings, so the query never
                // holds the text "null" for them.
                String startPath = "pages/moment/add?quit=1&token=" + account.getToken() + "&mobile=" + StringUtils.trimToEmpty(account.getMobile()) + "&comName=" + StringUtils.trimToEmpty(account.getComName()) + "&contact=" + StringUtils.trimToEmpty(account.getContact());
                UniUtils.startApp(activity, startPath);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        // The header is inflated with no parent; the adapter places it above the post items.
        View header = getActivity().getLayoutInflater().inflate(R.layout.cell_home_header, null, false);

        adapter = new HomeAdapter();
        adapter.addHeaderView(header);

        // Items are cast to MomentDTO, so the adapter's data must hold only that type.
        adapter.setOnItemClickListener((a,v,position)->{
            if(MyTool.isLogin()){
                MomentDTO moment = (MomentDTO) a.getItem(position);
                String token = MyTool.getAccount().getToken();
                String startPath = "pages/moment/detail?quit=1&id=" + moment.getId() + "&token=" + token;
                UniUtils.startApp(activity, startPath);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        adapter.setOnItemChildClickListener((a, v, position) -> {
            List<MomentDTO> momentList = a.getData();

            if(v.getId() == R.id.expandBrief){
                // Toggles the post's expanded flag and resets the same list so the cell redraws
                // its brief.
                momentList.get(position).setExpandBrief(!momentList.get(position).getExpandBrief());

                a.setNewData(momentList);
            } else if (v.getId() == R.id.single_img0 || v.getId() == R.id.img0) {
                ArrayList<String> images = new ArrayList<>();
                images.addAll(momentList.get(position).getImgList());
                Intent intent = new Intent(activity, PhotoBrowserActivity.class);
                intent.putStringArrayListExtra("dataList", images);
                intent.putExtra("pageNum", 1);
                startActivity(intent);
            } else if (v.getId() == R.id.img1) {
                ArrayList<String> images = new ArrayList<>();
                images.addAll(momentList.get(position).getImgList());
                Intent intent = new Intent(activity, PhotoBrowserActivity.class);
                intent.putStringArrayListExtra("dataList", images);
                intent.putExtra("pageNum", 2);
                startActivity(intent);
            } else if (v.getId() == R.id.img2) {
                ArrayList<String> images = new ArrayList<>();
                images.addAll(momentList.get(position).getImgList());
                Intent intent = new Intent(activity, PhotoBrowserActivity.class);
                intent.putStringArrayListExtra("dataList", images);
                intent.putExtra("pageNum", 3);
                startActivity(intent);
            }

        });

        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The load-more listener is bound to the RecyclerView before the adapter is set on it.
        adapter.setOnLoadMoreListener(()-> loadMoreMoment(), recyclerView);
        recyclerView.setAdapter(adapter);

        // The banner lives in the header, so it is found there and not in the root view.
        _banner = header.findViewById(R.id.banner_guide_content);

        // menu_puradd opens the purchase list and menu_purs the offer list.
        View purAddView = header.findViewById(R.id.menu_puradd);
        purAddView.setOnClickListener(v->{
            goPurs();
        });
        View pursView = header.findViewById(R.id.menu_purs);
        pursView.setOnClickListener(v->{
            goGoods();
        });
        View shopsView = header.findViewById(R.id.menu_shops);
        shopsView.setOnClickListener(v->{
            goShops();
        });
        View kefuView = header.findViewById(R.id.menu_kefu);
        kefuView.setOnClickListener(v->{
            goKefu();
        });
    }

    private void goShops() {
        Intent intent = new Intent(getActivity(), ShopListActivity.class);
        // Opens the shop list with a fixed category id, category name and index letter.
        intent.putExtra("cate2Id", "2.17.");
        intent.putExtra("cate2Name", "春亚纺");
        intent.putExtra("letter", "C");
        startActivity(intent);
    }

    private void goGoods() {
        Intent intent = new Intent(getActivity(), OfferListActivity.class);
        intent.putExtra("sortId", "2.17.");
        intent.putExtra("sortName", "春亚纺");
        startActivity(intent);
    }

    private void goKefu() {
        startActivity(new Intent(getActivity(), DelegateActivity.class).putExtra("param", 1));
    }

    private void goPurs() {
        startActivity(new Intent(getActivity(), PurListActivity.class));
    }

    private void loadMoreMoment() {
        // pn is local; pageNum changes only in the success runnable. A failed page is therefore
        // requested again with the same number: after page 1, pn is 2, and after a failure the
        // next attempt again asks for 2.
        int pn = pageNum + 1;
        Log.e("HomeFragment", "pn=" + pn);
        NetUtils.builder().url("https://app.fabric-market.example/api/listMoment?v=20191209&all=true&pn="+pn)
                .addHeader("user-token", MyTool.isLogin() ? MyTool.getAccount().getToken() : "").get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSON.parseObject(json);
                JSONArray dataArray = jsonObject.getJSONArray("data");
                // An empty page ends load-more, so the adapter stops asking for further pages.
                if(dataArray.size() == 0){
                    activity.runOnUiThread(()->{
                        adapter.loadMoreEnd();
                    });
                }else{
                    // Conversion runs on the callback's thread; only the adapter calls move to the
                    // UI thread.
                    List<MomentDTO> momentList = convertData(dataArray);
                    activity.runOnUiThread(()->{
                        pageNum = pn;

                        adapter.addData(momentList);
                        adapter.loadMoreComplete();
                    });
                }
            }

            @Override
            public void onFail() {
                activity.runOnUiThread(()->{
                    adapter.loadMoreFail();
                });
            }
        });
    }

    /**
     * Maps each JSON post to a MomentDTO in array order. Missing numeric fields become 0 and a
     * missing hasLike becomes false through fastjson's *Value getters.
     */
    private List<MomentDTO> convertData(JSONArray dataArray){
        List<MomentDTO> momentList = new ArrayList<>();
        // 处理数据
        int size = dataArray.size();
        for(int i = 0; i < size; i++){
            JSONObject moment = dataArray.getJSONObject(i);
            int id = moment.getIntValue("id");
            String logo = moment.getString("logo");
            String comName = moment.getString("comName");
            String updateTime = moment.getString("updateTimeStr");
            String brief = moment.getString("brief");

            // A brief is clipped when it is longer than 140 characters or splits into more than
            // five "<br>" lines. A 150-character single line is clipped, and so is a 100-character
            // brief with six lines. expandBrief starts as the opposite, so an unclipped brief
            // counts as already expanded.
            boolean clipBrief = brief.length() > 140;

            String[] briefArray = brief.split("<br>");
            if(!clipBrief && briefArray.length > 5){
                clipBrief = true;
            }

            boolean expandBrief = !clipBrief;

            // imgList stays empty when the key is missing or the array is empty.
            JSONArray images = moment.getJSONArray("imgList");
            List<String> imgList = new ArrayList<>();
            if(images != null && images.size() > 0){
                int len = images.size();
                for(int j = 0; j < len; j++){
                    imgList.add(images.getString(j));
                }
            }
            int hits = moment.getIntValue("hits");
            int commentCount = moment.getIntValue("commentCount");
            int likeCount = moment.getIntValue("likeCount");
            boolean hasLike = moment.getBooleanValue("hasLike");

            MomentDTO momentData = new MomentDTO();
            momentData.setId(id);
            momentData.setLogo(logo);
            momentData.setComName(comName);
            momentData.setUpdateTimeStr(updateTime);
            momentData.setBrief(brief);
            momentData.setClipBrief(clipBrief);
            momentData.setExpandBrief(expandBrief);
            momentData.setImgList(imgList);
            momentData.setHits(hits);
            momentData.setCommentCount(commentCount);
            momentData.setLikeCount(likeCount);
            momentData.setHasLike(hasLike);

            momentList.add(momentData);
        }
        return momentList;
    }

    /**
     * Same first-page request as initData, but without the loading state or the banner. It
     * replaces the list and resets paging to page 1.
     */
    private void reloadMoment(){
        NetUtils.builder().url("https://app.fabric-market.example/api/listMoment?v=20191209&all=true&pn=1").addHeader("user-token", MyTool.isLogin() ? MyTool.getAccount().getToken() : "").get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSON.parseObject(json);
                JSONArray dataArray = jsonObject.getJSONArray("data");
                List<MomentDTO> momentList = convertData(dataArray);
                pageNum = 1;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNewData(momentList);
                        emptyLayout.hide();
                    }
                });
            }

            @Override
            public void onFail() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyLayout.showError();
                    }
                });
            }
        });
    }

    private void initData(){
        // The loading state lasts until the post request resolves; the banner request never
        // changes the status layout.
        emptyLayout.showLoading();

        NetUtils.builder().url("http://app.fabric-market.example/api/listBanner").get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSON.parseObject(json);
                float ratio = jsonObject.getFloatValue("ratio");
                JSONArray dataArray = jsonObject.getJSONArray("bannerList");

                initFlash(ratio, dataArray);
            }

            // A failed banner request leaves the banner as it was.
            @Override
            public void onFail() {

            }
        });
        NetUtils.builder().url("https://app.fabric-market.example/api/listMoment?v=20191209&all=true&pn=1").addHeader("user-token", MyTool.isLogin() ? MyTool.getAccount().getToken() : "").get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSON.parseObject(json);
                JSONArray dataArray = jsonObject.getJSONArray("data");
                List<MomentDTO> momentList = convertData(dataArray);
                pageNum = 1;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNewData(momentList);
                        emptyLayout.hide();
                    }
                });
            }

            @Override
            public void onFail() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyLayout.showError();
                    }
                });
            }
        });
    }

    /**
     * Runs on the banner callback's thread: JSON is read into Pic_M models there, and the banner
     * itself is configured on the UI thread.
     */
    private void initFlash(float ratio, JSONArray dataArray) {

        List<Pic_M> flashList = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jsonObject = dataArray.getJSONObject(i);
            String pic = jsonObject.getString("pic");
            int targetType = jsonObject.getIntValue("targetType");
            String url = jsonObject.getString("url");
            int userId = jsonObject.getIntValue("userId");
            int comId = jsonObject.getIntValue("comId");
            String comName = jsonObject.getString("comName");
            String comType1Id = jsonObject.getString("comType1Id");

            Pic_M pic_m = new Pic_M();
            pic_m.setPic(pic);
            pic_m.setTargetType(targetType);
            pic_m.setTargetUrl(url);
            pic_m.setUserId(userId);
            pic_m.setComId(comId);
            pic_m.setComName(comName);
            pic_m.setComType1Id(comType1Id);
            flashList.add(pic_m);
        }
        activity.runOnUiThread(()->{
            _banner.setAspectRatio(ratio);
            // Autoplay only with more than one picture; a single banner stays still.
            if (flashList.size() > 1) {
                _banner.setAutoPlayAble(true);
            } else {
                _banner.setAutoPlayAble(false);
            }
            // Each picture is stretched with FIT_XY and loaded with 5 dp rounded corners.
            _banner.setAdapter((BGABanner.Adapter<ImageView, Pic_M>) (banner, itemView, model, position) -> {
                if (model != null) {
                    itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(getActivity()).load(model.getPic())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(AndroidUtils.dp2px(5))))
                            .into(itemView);
                }
            });
            _banner.setData(flashList, Arrays.asList("", "", ""));
            _banner.setDelegate((BGABanner.Delegate<ImageView, Pic_M>) (banner, itemView, model, position) -> {
                // Type 1 opens WillBuyActivity and 2 opens WillSellActivity. Type 3 opens a shop
                // only when both ids are positive and a company name is present. Type 4 opens the
                // url in HtmlActivity when the url is not null. Any other type does nothing.
                switch (model.getTargetType()) {
                    case 1:
                        startActivity(new Intent(activity, WillBuyActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(activity, WillSellActivity.class));
                        break;
                    case 3:
                        int userId = model.getUserId();
                        int comId = model.getComId();
                        String comName = model.getComName();
                        String comType1Id = model.getComType1Id();
                        if (userId > 0 && comId > 0 && comName != null) {
                            MyTool.goShop(getActivity(), comType1Id, 1, userId, comId, comName);
                        }
                        break;
                    case 4:
                        String url = model.getTargetUrl();
                        if (url != null) {
                            Intent intent = new Intent(getActivity(), HtmlActivity.class);
                            intent.putExtra("link", url);
                            startActivity(intent);
                        }
                        break;
                }
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one publish triggers one reload.
        if(updateData){
            updateData = false;
            reloadMoment();
        }
    }
}
