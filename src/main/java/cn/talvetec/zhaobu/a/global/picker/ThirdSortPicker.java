/*
 * Drops down a three-column grid of third-level categories just below a given view and returns the
 * one tapped to the caller. Construction defers layout by posting to that view, so its measured
 * position is available. The posted task offsets the content container, creates the grid and its
 * adapter, and calls initLoad. initLoad posts to listSortOfCyf and converts each object's sid and
 * name into a Dict off the UI thread. It moves the status layout to loading, empty, error or
 * content on the UI thread, and the error view's retry runs it again.
 */
package cn.talvetec.zhaobu.a.global.picker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.androidkit.statuslayout.StatusLayout;
import cn.jalvozo.androidkit.utils.JsonUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.constant.PathConstants;
import cn.talvetec.zhaobu.a.global.model.Dict;
import cn.talvetec.zhaobu.a.global.picker.adapter.SortAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：第三级分类
 */
public class ThirdSortPicker extends BasePicker {
    private CallBack callBack;
    private StatusLayout statusLayout;
    /**
     * Assigned in the posted layout task, and each load result writes new data into it.
     */
    private SortAdapter adapter;

    public interface CallBack {
        void onItemClick(Dict dict);
    }

    public ThirdSortPicker(Activity activity, View viewBelow, CallBack callBack) {
        super(activity);
        this.callBack = callBack;
        initView(viewBelow);
    }

    private void initView(View viewBelow) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        viewBelow.post(() -> {
            int[] location = getLocationOnScreen(viewBelow);
            // Screen y of viewBelow's bottom edge. With a top of 300 and a height of 40, the
            // content starts at y 340.
            int y = location[1] + viewBelow.getHeight();//纵坐标
            //内容布局
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.picker_thirdsort, getContainerLayout(), false);
            getContainerLayout().addView(root);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getContainerLayout().getLayoutParams();
            layoutParams.setMargins(0, y, 0, 0);
            getContainerLayout().setLayoutParams(layoutParams);
            //状态布局
            statusLayout = root.findViewById(R.id.statusLayout);
            // Retry runs the same request again and resets to loading first.
            statusLayout.setOnErrorClickListener(ThirdSortPicker.this::initLoad);
            //recyclerView
            RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SortAdapter();
            adapter.setOnItemClickListener((adapter, view, position) -> {
                Dict dict = (Dict) adapter.getData().get(position);
                dismiss();
                // Called after dismiss begins, so the picker is already closing when the caller
                // reacts.
                callBack.onItemClick(dict);
            });
            recyclerView.setAdapter(adapter);

            initLoad();
        });
    }

    private void initLoad() {
        statusLayout.showLoading();
        NetUtils.builder().url(PathConstants.URL_ROOT + "/api/listSortOfCyf").post(new NetUtils.CallBack() {

            @Override
            public void onSuccess(String content) {
                JSONArray jsonArray = JSON.parseArray(content);
                // Null and empty parse results both end in the empty state.
                if (jsonArray == null || jsonArray.isEmpty()) {
                    mActivity.runOnUiThread(() -> statusLayout.showEmpty());
                } else {
                    List<Dict> list = convertData(jsonArray);
                    mActivity.runOnUiThread(() -> {
                        adapter.setNewData(list);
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

    private List<Dict> convertData(JSONArray jsonArray) {
        List<Dict> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // Categories here carry a string sid rather than the numeric id used for company tags.
            String sid = JsonUtils.getStringValue(object, "sid");
            String name = JsonUtils.getStringValue(object, "name");
            Dict data = new Dict();
            data.setSid(sid);
            data.setName(name);
            list.add(data);
        }

        return list;
    }
}
