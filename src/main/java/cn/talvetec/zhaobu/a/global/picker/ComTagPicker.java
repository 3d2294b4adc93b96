/*
 * Drops down a three-column grid of company tags below a given view and reports the tag the user
 * taps. Layout waits for a post on that view so its screen position and height are known, then
 * pushes the content below it, builds the grid and starts loading. initLoad posts to the
 * listComTag endpoint and turns each JSON object's id and name into a Dict off the UI thread. It
 * switches the status layout to loading, empty, error or content on the UI thread, and the error
 * view's retry calls initLoad again.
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
 * @描述：厂家标签
 */
public class ComTagPicker extends BasePicker {
    /**
     * Called after the picker has started dismissing, with the tapped Dict.
     */
    private CallBack callBack;
    /**
     * Null until the posted layout runs, and initLoad relies on it.
     */
    private StatusLayout statusLayout;
    private SortAdapter adapter;

    public interface CallBack {
        void onItemClick(Dict dict);
    }

    public ComTagPicker(Activity activity, View viewBelow, CallBack callBack) {
        super(activity);
        this.callBack = callBack;
        initView(viewBelow);
    }

    private void initView(View viewBelow) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        viewBelow.post(() -> {
            int[] location = getLocationOnScreen(viewBelow);
            // Bottom edge of viewBelow on screen. For example, a top of 200 and a height of 48
            // give a top margin of 248 px, so the grid starts right under the view.
            int y = location[1] + viewBelow.getHeight();//纵坐标
            //内容布局
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.picker_thirdsort, getContainerLayout(), false);
            getContainerLayout().addView(root);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getContainerLayout().getLayoutParams();
            // The container's params are FrameLayout params, so only the top margin moves it down.
            layoutParams.setMargins(0, y, 0, 0);
            getContainerLayout().setLayoutParams(layoutParams);
            //状态布局
            statusLayout = root.findViewById(R.id.statusLayout);
            statusLayout.setOnErrorClickListener(ComTagPicker.this::initLoad);
            //recyclerView
            RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SortAdapter();
            adapter.setOnItemClickListener((adapter, view, position) -> {
                Dict dict = (Dict) adapter.getData().get(position);
                dismiss();
                // Dismiss runs first, so the callback fires while the out-animation or the removal
                // is still pending.
                callBack.onItemClick(dict);
            });
            recyclerView.setAdapter(adapter);

            initLoad();
        });
    }

    private void initLoad() {
        statusLayout.showLoading();
        NetUtils.builder().url(PathConstants.URL_ROOT + "/api/listComTag").post(new NetUtils.CallBack() {

            @Override
            public void onSuccess(String content) {
                JSONArray jsonArray = JSON.parseArray(content);
                // A null parse result and an empty array both show the empty state.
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
        // Each element is read as a JSON object, with id and name taken through JsonUtils helpers.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            int id = JsonUtils.getIntValue(object, "id");
            String name = JsonUtils.getStringValue(object, "name");
            Dict data = new Dict();
            data.setId(id);
            data.setName(name);
            list.add(data);
        }

        return list;
    }
}
