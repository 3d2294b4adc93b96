/*
 * A full-screen picker for processing categories that slides in from the left below the status
 * bar. One column lists first letters, and the other lists the categories under the selected
 * letter. The constructor inflates the layout and starts loading at once. initLoad posts to
 * listSortOfPb and parses each entry's letter and childList into a Sort off the UI thread. Then,
 * on the UI thread, it builds both lists, selects the first letter and fills the category list
 * from it. Tapping a letter moves the selection and reloads categories through reloadSort; tapping
 * a category dismisses the picker and hands its Dict to the callback.
 */
package cn.talvetec.zhaobu.a.global.picker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.androidkit.statuslayout.StatusLayout;
import cn.jalvozo.androidkit.utils.JsonUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.constant.PathConstants;
import cn.talvetec.zhaobu.a.global.model.Dict;
import cn.talvetec.zhaobu.a.global.model.Sort;
import cn.talvetec.zhaobu.a.global.picker.adapter.LetterAdapter;
import cn.talvetec.zhaobu.a.global.picker.adapter.SortAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.BarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：加工分类选择
 */
public class PbSortPicker extends BasePicker {
    private CallBack callBack;
    private StatusLayout statusLayout;
    /**
     * Shared by the letter adapter and reloadSort, and replaced on each successful load.
     */
    private List<Sort> dataList;
    /**
     * Created inside the load callback, so reloadSort can run only after a successful load.
     */
    private SortAdapter sortAdapter;

    public interface CallBack {
        void onItemClick(Dict dict);
    }

    public PbSortPicker(Activity activity, CallBack callBack) {
        super(activity);
        this.setInAnim(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
        this.setOutAnim(AnimationUtils.loadAnimation(activity, R.anim.slide_out_right));
        this.callBack = callBack;
        initView();
    }

    private void initView() {
        ViewGroup scRoot = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.picker_pbsort, getContainerLayout(), false);
        getContainerLayout().addView(scRoot);
        //设置高度
        int statusHeight = BarUtils.getStatusBarHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getContainerLayout().getLayoutParams();
        layoutParams.setMargins(0, statusHeight, 0, 0);
        getContainerLayout().setLayoutParams(layoutParams);
        //状态布局
        statusLayout = scRoot.findViewById(R.id.statusLayout);
        // Retry reloads into the same inflated root.
        statusLayout.setOnErrorClickListener(() -> initLoad(scRoot));
        initLoad(scRoot);
    }

    private void initLoad(View scRoot) {
        statusLayout.showLoading();
        NetUtils.builder().url(PathConstants.URL_ROOT + "/api/listSortOfPb").post(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String content) {
                JSONArray jsonArray = JSON.parseArray(content);
                // A null or empty result shows the empty state and leaves dataList unchanged.
                if (jsonArray == null || jsonArray.size() == 0) {
                    mActivity.runOnUiThread(() -> statusLayout.showEmpty());
                } else {
                    // Parsing happens on the callback thread; only the view work below moves to
                    // the UI thread.
                    dataList = convertData(jsonArray);
                    mActivity.runOnUiThread(() -> {
                        //排序字母recyclerView
                        RecyclerView letterRecycler = scRoot.findViewById(R.id.letterRecycler);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        letterRecycler.setLayoutManager(layoutManager);
                        // The check above ensures the list is not empty, so index 0 exists. The
                        // first letter starts selected to match reloadSort(0).
                        dataList.get(0).setSelected(true);
                        LetterAdapter letterAdapter = new LetterAdapter();
                        letterAdapter.setNewData(dataList);
                        letterAdapter.setOnItemClickListener((adapter, view, position) -> {
                            // Exactly one Sort ends up selected. For example, tapping position 2
                            // of 4 clears 0, 1 and 3 and sets 2, then the whole list is set again
                            // to redraw the marks.
                            for (int i = 0; i < dataList.size(); i++) {
                                if (i == position) {
                                    dataList.get(i).setSelected(true);
                                } else {
                                    dataList.get(i).setSelected(false);
                                }
                            }
                            adapter.setNewData(dataList);
                            reloadSort(position);
                        });
                        letterRecycler.setAdapter(letterAdapter);

                        //排序recyclerView
                        RecyclerView sortRecycler = scRoot.findViewById(R.id.sortRecycler);
                        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mActivity);
                        layoutManager2.setOrientation(RecyclerView.VERTICAL);
                        sortRecycler.setLayoutManager(layoutManager2);
                        sortAdapter = new SortAdapter();
                        sortRecycler.setAdapter(sortAdapter);
                        sortAdapter.setOnItemClickListener((adapter, view, position) -> {
                            dismiss();
                            Dict dict = (Dict) adapter.getData().get(position);
                            callBack.onItemClick(dict);
                        });
                        // Must come after sortAdapter is created, because reloadSort writes into
                        // it.
                        reloadSort(0);
                        statusLayout.hide();
                    });
                }
            }

            @Override
            public void onFail() {
                mActivity.runOnUiThread(() -> statusLayout.showError());
            }
        });
    }

    private List<Sort> convertData(JSONArray jsonArray) {
        List<Sort> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Sort sort = new Sort();
            sort.setLetter(JsonUtils.getStringValue(object, "letter"));
            List<Dict> childList = new ArrayList<>();
            JSONArray childArray = object.getJSONArray("childList");
            // childList is read as a JSON array of objects, each with sid and name, and letters
            // keep the server's order.
            for (int j = 0; j < childArray.size(); j++) {
                JSONObject childObj = childArray.getJSONObject(j);
                Dict dict = new Dict();
                dict.setSid(JsonUtils.getStringValue(childObj, "sid"));
                dict.setName(JsonUtils.getStringValue(childObj, "name"));
                childList.add(dict);
            }
            sort.setChildList(childList);
            list.add(sort);
        }

        return list;
    }

    private void reloadSort(int letterPosition) {
        // letterPosition indexes dataList, and the adapter receives that letter's own child list.
        List<Dict> sortList = dataList.get(letterPosition).getChildList();
        sortAdapter.setNewData(sortList);
    }

}
