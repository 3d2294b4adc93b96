/*
 * Fetches the category tree once when the view is built, turns it into nested DictDTO objects with
 * convertData, and fills two lists: the first-level column and a letter-sectioned grid for the
 * entry whose sid is "2.". Tapping a first-level row marks it as the only selected one, and
 * changeFirst either shows that grid or fills the plain second-level list from listSort2. Both
 * second-level lists open ShopListActivity with the same cate2Id, cate2Name and letter extras.
 * dataList is the shared state: it is replaced in dataTask's success callback and read by
 * listSort2, so until a reply arrives a first-level click finds no children.
 */
package cn.talvetec.zhaobu.sort;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.SearchActivity;
import cn.talvetec.zhaobu.common.adapter.Cate1ListAdapter;
import cn.talvetec.zhaobu.common.adapter.Cate2Adapter;
import cn.talvetec.zhaobu.common.adapter.CateWithLetterAdapter;
import cn.talvetec.zhaobu.factory.ShopListActivity;
import cn.talvetec.zhaobu.model.CateSection;
import cn.talvetec.zhaobu.model.DictDTO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 分类
 */
public class CategoryFragment extends Fragment {

    private RecyclerView cate1ListView, cate2ListView, cate2WithLetterListView;
    private Cate1ListAdapter cate1Adapter;
    private Cate2Adapter cate2Adapter;
    private CateWithLetterAdapter cate2WithLetterAdapter;

    /**
     * Top-level entries from the last successful reply, each holding its children; it is replaced
     * as a whole, not merged, on each reply.
     */
    private List<DictDTO>   dataList = new ArrayList<>();

    private void search() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("searchType", 0);
        intent.putExtra("pushType", 0);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        initView(view);
        // The request starts only after initView, so the adapters it fills already exist when its
        // callback runs.
        dataTask();
        return view;
    }

    private void initView(View view) {
        TextView searchView = view.findViewById(R.id.nav_search);
        searchView.setText("请输入产品或工厂名称");
        searchView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        searchView.setOnClickListener(v -> search());

        cate1ListView = view.findViewById(R.id.cate1ListView);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        cate1ListView.setLayoutManager(layoutManager1);
        cate1Adapter = new Cate1ListAdapter();
        // Position indexes the adapter's own data, which is the copied first-level list built in
        // dataTask, not dataList.
        cate1Adapter.setOnItemClickListener((adapter, view1, position) -> {
            DictDTO first = (DictDTO) adapter.getItem(position);
            if (first != null) {
                // 显示选中状态
                List<DictDTO> itemList = adapter.getData();
                // Selection is decided by sid, so if two rows shared a sid both would end up
                // selected; every other row is cleared, leaving one highlighted row when sids are
                // distinct.
                for (DictDTO item: itemList) {
                    if (item.getSid().equals(first.getSid())) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                // The whole list is redrawn because at least two rows change, the old selection
                // and the new one.
                adapter.notifyDataSetChanged();
                // 切换二级分类
                changeFirst(first);
            }
        });
        cate1ListView.setAdapter(cate1Adapter);




        cate2WithLetterListView = view.findViewById(R.id.cate2WithLetterListView);
        // The grid lays out sections in three columns.
        GridLayoutManager layoutManager21 = new GridLayoutManager(getActivity(), 3);
        cate2WithLetterListView.setLayoutManager(layoutManager21);
        cate2WithLetterAdapter = new CateWithLetterAdapter();
        cate2WithLetterAdapter.setOnItemClickListener((adapter, view21, position) -> {
            CateSection section = (CateSection) adapter.getItem(position);
            // Header sections carry only a letter and their t is not used, so taps on them are
            // ignored.
            if (section != null && !section.isHeader) {
                Intent intent = new Intent(getActivity(), ShopListActivity.class);
                intent.putExtra("cate2Id", section.t.getSid());
                intent.putExtra("cate2Name", section.t.getName());
                intent.putExtra("letter", StringUtils.trimToEmpty(section.t.getLetter()));
                startActivity(intent);
            }
        });
        cate2WithLetterListView.setAdapter(cate2WithLetterAdapter);
        // 设置item padding
        cate2WithLetterListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once when the decoration is made: 10dp converted to pixels.
            private final int gap = AndroidUtils.dp2px(10);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the bottom and right offsets are set, so each grid cell gets a gap below it
                // and to its right.
                outRect.bottom = outRect.right = gap;
            }
        });
        // 二级分类
        cate2ListView = view.findViewById(R.id.cate2ListView);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(RecyclerView.VERTICAL);
        cate2ListView.setLayoutManager(layoutManager2);
        cate2Adapter = new Cate2Adapter();
        // Uses the same extra keys as the lettered grid, so ShopListActivity gets the same shape
        // of request from either list.
        cate2Adapter.setOnItemClickListener((adapter1, view1, position) -> {
            DictDTO second = (DictDTO) adapter1.getItem(position);
            if (second != null) {
                Intent intent = new Intent(getActivity(), ShopListActivity.class);
                intent.putExtra("cate2Id", second.getSid());
                intent.putExtra("cate2Name", second.getName());
                intent.putExtra("letter", StringUtils.trimToEmpty(second.getLetter()));
                startActivity(intent);
            }
        });
        cate2ListView.setAdapter(cate2Adapter);
    }

    /**
     * For sid "2." the lettered grid was already filled in dataTask, so only visibility changes;
     * for any other sid the plain list is refilled from listSort2 on every click.
     */
    private void changeFirst(DictDTO dto) {
        String firstId = dto.getSid();
        if (firstId.equals("2.")) {
            // 显示带字母二级分类，隐藏普通二级分类
            cate2ListView.setVisibility(View.GONE);
            cate2WithLetterListView.setVisibility(View.VISIBLE);
        } else {
            cate2ListView.setVisibility(View.VISIBLE);
            cate2WithLetterListView.setVisibility(View.GONE);
            cate2Adapter.setNewData(listSort2(firstId));
        }
    }

    private void initData() {
        // 一级
        dataCate1();

        // 字母
        dataLetter();

        // 二级
        dataCate2("2.", "");
    }

    private void dataCate1() {

    }

    private void dataLetter() {

    }

    private void dataCate2(String parentId, String letter) {

    }

    private void doCate1View() {

    }



    /**
     * Converts each object's sid, name and letter, recursing into childList. For [{sid:"1",
     * childList:[{sid:"1.1"}]}] it yields one DTO with one child. A null or empty array gives an
     * empty list, and an empty or missing childList leaves the DTO's child list unset.
     */
    private List<DictDTO> convertData(JSONArray array) {
        List<DictDTO> list = new ArrayList<>();
        if (array != null && !array.isEmpty()) {
            int size = array.size();
            for (int i=0;i<size;i++) {
                JSONObject object = array.getJSONObject(i);
                String sid = object.getString("sid");
                String name = object.getString("name");
                String letter = object.getString("letter");
                DictDTO dto = new DictDTO();
                dto.setSid(sid);
                dto.setName(name);
                dto.setLetter(letter);

                JSONArray childList = object.getJSONArray("childList");
                if (childList != null && !childList.isEmpty()) {
                    dto.setChildList(convertData(childList));
                }
                list.add(dto);
            }
        }
        return list;
    }


    /**
     * Two modes. For a sid other than "2." it returns the matching entry's child list as it is, or
     * an empty list when no entry matches. For "2." it groups that entry's children by letter:
     * children lettered B, A, B give letterList [B, A], sorted to [A, B], then one DTO for A
     * holding one child and one for B holding two. The grouping DTOs carry only a letter and
     * children, with no sid or name.
     */
    private List<DictDTO> listSort2(String sid) {
        List<DictDTO> list = new ArrayList<>();

        if (!sid.equals("2.")) {
            for (DictDTO dto: dataList) {
                if (dto.getSid().equals(sid)) {
                    list = dto.getChildList();
                    break;
                }
            }
        } else {
            List<DictDTO> childList = new ArrayList<>();
            for (DictDTO dto: dataList) {
                if (dto.getSid().equals(sid)) {
                    // an entry without children leaves the list empty
                    if (dto.getChildList() != null) {
                        childList = dto.getChildList();
                    }
                    break;
                }
            }


            List<String> letterList = new ArrayList<>();
            for (DictDTO dto: childList) {
                String letter = dto.getLetter();
                // contains keeps each letter once, in first-seen order, before sorting.
                if (!letterList.contains(letter)) {
                    letterList.add(letter);
                }
            }
            // 按字母排序
            Collections.sort(letterList);

            for (String letter: letterList) {
                List<DictDTO> letterChildList = new ArrayList<>();
                // Each pass rescans all children, keeping a child only when its letter equals this
                // group's letter.
                for (DictDTO dto: childList) {
                    if (dto.getLetter().equals(letter)) {
                        letterChildList.add(dto);
                    }
                }

                DictDTO dto = new DictDTO();
                dto.setLetter(letter);
                dto.setChildList(letterChildList);
                list.add(dto);
            }

        }

        return list;
    }

    private void dataTask() {
        // The reply is parsed in this callback, and only the adapter updates are posted to the UI
        // thread.
        NetUtils.builder().url("http://app.catalog.example/api/listSort").get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String responseData) {
                // A reply that arrives after the fragment is detached from its activity is
                // dropped.
                if (getActivity() == null) return;
                JSONArray array = JSON.parseArray(responseData);
                dataList = convertData(array);

                // 一级
                List<DictDTO> cate1List = new ArrayList<>();
                // The first-level rows are new objects holding only sid and name, so the selection
                // flags set on them by clicks never touch dataList.
                for (DictDTO dto: dataList) {
                    DictDTO dto1 = new DictDTO();
                    dto1.setSid(dto.getSid());
                    dto1.setName(dto.getName());
                    cate1List.add(dto1);
                }


                // 带字母的二级
                List<DictDTO> cateWithLetterList = listSort2("2.");
                List<CateSection> cate2WithLetterSectionList = new ArrayList<>();
                for (DictDTO dto: cateWithLetterList) {
                    cate2WithLetterSectionList.add(new CateSection(true, dto.getLetter()));

                    for (DictDTO item: dto.getChildList()) {
                        cate2WithLetterSectionList.add(new CateSection(item));
                    }
                }

                // 子线程处理完数据后,回到主线程进行update ui
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The plain second-level list is left empty here; it is filled only when a
                        // first-level row is clicked.
                        cate1Adapter.setNewData(cate1List);
                        cate2WithLetterAdapter.setNewData(cate2WithLetterSectionList);
                    }
                });
            }

            @Override
            public void onFail() {
                // On failure only a log line is written and both lists stay as they were.
                Log.e("CategoryFragment", "网络连接失败");
            }
        });
    }

}
