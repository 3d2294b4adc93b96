/*
 * Loads one company's products over HTTP and shows them either as a text list or as a two-column
 * picture list, chosen by the response's showType, with an optional stack of spec-sheet images
 * above them. onCreate starts dataTask, onCreateView inflates the layout and wires the sort and
 * retry buttons, and a category picked in ComSortActivity returns through onActivityResult to
 * comSortTask, which refills the same dataList and rebinds the adapters. sheetsTask fetches and
 * shows the sheet images, and downSheetTask saves them to the gallery. The download click handlers
 * and downSheetTask share the progressDialog field.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.common.adapter.factory.WordListAdapter;
import cn.talvetec.zhaobu.factory.bean.Product;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyConst;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 商品首页
 */
public class ProductsFragment extends Fragment {
    /**
     * Created by the download click handler right before downSheetTask starts, and dismissed in
     * that task's uiTask on both the success and failure paths.
     */
    private ProgressDialog progressDialog;

    /**
     * Set once in onCreate and used by every network callback to look up views, because those
     * callbacks can run before or without a reference to the fragment's own view.
     */
    private ComActivity activity;
    /**
     * The one product list that both loaders fill, the adapters receive and the item click
     * listeners index by position, so its order must stay the order of the rows the adapters were
     * given.
     */
    private List<Product> dataList = new ArrayList<>();

    private int comId;
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a ComActivity, otherwise it throws ClassCastException.
        // onCreate runs after attach, so getActivity() is non-null here.
        activity = (ComActivity) getActivity();
        comId = activity.getIntent().getIntExtra("param1", 0);
        userId = activity.getIntent().getIntExtra("param3", 0);

        // The load starts in onCreate, before the view exists. Its callback looks views up through
        // the activity, and returns if the fragment is detached (getActivity() null) by the time the
        // response arrives.
        dataTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        ((TextView) view.findViewById(R.id.goods_nav_title)).setText(activity.com);
        setViewClick(view);
        // Hands the menu view to the host activity, which attaches its own handler to it.
        activity.setMoreClick(view.findViewById(R.id.goods_nav_menus));
        return view;
    }

    // 设置视图点击事件
    private void setViewClick(final View view) {
        // Started from the Fragment rather than the activity, so the result is delivered to this
        // fragment's onActivityResult under request code 1.
        view.findViewById(R.id.products_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ComSortActivity.class);
                intent.putExtra("param", activity.comId);
                startActivityForResult(intent, 1);
            }
        });
        // In the shown code only dataTask's onFail makes the retry button visible, and that
        // happens when no products were added to dataList. A retry therefore starts from an empty
        // list.
        view.findViewById(R.id.products_loadretry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the three visibility changes that onFail made, so the spinner shows again
                // while the request runs.
                view.findViewById(R.id.products_loading).setVisibility(View.VISIBLE);
                view.findViewById(R.id.products_loadfail).setVisibility(View.GONE);
                view.findViewById(R.id.products_loadretry).setVisibility(View.GONE);
                dataTask();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 商品分类列表回调数据
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Falls back to 0 when the picker returned no id.
            int comSortId = data.getIntExtra("comSortId", 0);

            String comSort = data.getStringExtra("comSort");

            // 系统版本低于5.0时转换编码，防止中文乱码
            if (comSort != null && !comSort.equals("") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    byte[] bytes = comSort.getBytes();
                    comSort = new String(bytes, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Re-requests the products filtered by the picked category and refills the shared
            // dataList.
            comSortTask(comSortId, comSort);
        }
    }

    /**
     * 获取该公司商品数据
     */
    private void dataTask() {
        // The request query is built from the host activity's userId, not from this fragment's
        // field.
        String url = "http://app.fabricmall.example/com/products?userId=" + activity.userId;
        // Both callbacks post their work with runOnUiThread before touching any view.
        NetUtils.builder().url(url).get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(final String json) {
                // Checked twice: here, so nothing is posted for a detached fragment, and again
                // inside the Runnable, because the fragment can detach between the post and the
                // run.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // Swaps the loading area for the content area before the payload is
                        // parsed. The empty-products branch below then swaps content for the empty
                        // view.
                        getActivity().findViewById(R.id.products_layout_load).setVisibility(View.GONE);
                        getActivity().findViewById(R.id.products_layout_content).setVisibility(View.VISIBLE);

                        // Reads four keys: products (array), showType (fastjson's getIntValue
                        // returns 0 when the key is missing), comSort (category label) and
                        // offerSheets (array of sheet names).
                        JSONObject jsonObject = JSON.parseObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("products");
                        int showType = jsonObject.getIntValue("showType");
                        String comSort = jsonObject.getString("comSort");
                        JSONArray sheets = jsonObject.getJSONArray("offerSheets");
                        // 商品无数据
                        if (jsonArray.size() == 0) {
                            activity.findViewById(R.id.products_layout_content).setVisibility(View.GONE);
                            activity.findViewById(R.id.products_layout_empty).setVisibility(View.VISIBLE);
                        }
                        // 商品有数据
                        else {
                            // 获取数据列表
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Product product = new Product();
                                product.setId(object.getIntValue("offerId"));
                                product.setName(object.getString("title"));
                                product.setJs(object.getString("js"));
                                product.setWs(object.getString("ws"));
                                product.setGg(object.getString("gg"));
                                product.setMf(object.getString("mf"));
                                product.setKz(object.getString("kz"));
                                product.setPrice(object.getString("price"));
                                product.setPhoto0(object.getString("photo0"));
                                dataList.add(product);
                            }

                            // 展示形式
                            ((TextView) activity.findViewById(R.id.products_switch_list)).setText("列表");

                            // 商品规格
                            final List<String> sheetList = new ArrayList<>();
                            // A ScrollView holds a single direct child, so the sheet images are
                            // stacked in one vertical LinearLayout added as that child.
                            if (sheets.size() > 0) {
                                ScrollView scrollView = (ScrollView) activity.findViewById(R.id.products_spec);
                                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout container = new LinearLayout(getActivity());
                                container.setLayoutParams(containerParams);
                                container.setOrientation(LinearLayout.VERTICAL);
                                scrollView.addView(container);

                                // A 10dp inset, converted to pixels by MyTool.dp2px, applied as
                                // padding on all four sides of each sheet image.
                                int size = 10, offset = MyTool.dp2px(getActivity(), size);
                                // One LayoutParams instance is shared by every sheet ImageView:
                                // full width, height wrapping the image.
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                List<ImageView> imgValueList = new ArrayList<>();
                                // Keeps imgValueList and sheetList aligned, so index i in both
                                // refers to the same sheet. sheetsTask pairs them by that index.
                                for (int i = 0; i < sheets.size(); i++) {
                                    ImageView imageView = new ImageView(getActivity());
                                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                                    imageView.setContentDescription(getActivity().getResources().getString(R.string.common_discription));
                                    imageView.setLayoutParams(linearParams);
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setPadding(offset, offset, offset, offset);
                                    container.addView(imageView);

                                    imgValueList.add(imageView);
                                    // String.valueOf turns each JSON element into its text form,
                                    // and a JSON null becomes the string "null".
                                    sheetList.add(String.valueOf(sheets.get(i)));
                                }
                                // The views and the names are passed as two Object varargs.
                                // backgroundTask reads params[0] as the views and params[1] as the
                                // names, so the order matters.
                                new sheetsTask(activity).execute(imgValueList, sheetList);
                            }

                            // 展示形式切换绑定TAG标识：0为规格图(默认)，1为商品列表
                            final View menu_switch = activity.findViewById(R.id.products_menu_switch);

                            // 列表
                            if (0 == showType) {
                                activity.findViewById(R.id.products_word).setVisibility(View.VISIBLE);

                                // With no sheets there is nothing to toggle to. The switch is
                                // hidden, the category title and sort button are shown, and
                                // download is hidden.
                                if(sheets.size() == 0) {
                                    // 规格
                                    menu_switch.setVisibility(View.GONE);

                                    // 分类
                                    TextView sortTv = (TextView) activity.findViewById(R.id.products_sortTitle2);
                                    sortTv.setVisibility(View.VISIBLE);
                                    sortTv.setText(comSort);

                                    // 隐藏下载按钮
                                    activity.findViewById(R.id.products_sort).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.products_down).setVisibility(View.GONE);
                                }else {
                                    // 规格
                                    activity.findViewById(R.id.products_spec).setVisibility(View.VISIBLE);
                                    // With sheets present, the sheet view starts in front of the
                                    // list, matching the tag value 0 set below.
                                    activity.findViewById(R.id.products_word).setVisibility(View.GONE);
                                    // 分类
                                    activity.findViewById(R.id.products_sort).setVisibility(View.GONE);
                                    // 默认显示下载按钮
                                    activity.findViewById(R.id.products_down).setVisibility(View.VISIBLE);

                                    menu_switch.setVisibility(View.VISIBLE);
                                    // 0=SHEET, 1=LIST
                                    menu_switch.setTag(0);
                                    menu_switch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each click flips the mode. Tag 1 (list showing) goes
                                            // back to sheets with download visible, and any other
                                            // value moves to the list with sort visible. Both
                                            // branches also restyle the two switch buttons to
                                            // match.
                                            if ((int) menu_switch.getTag() == 1) {
                                                menu_switch.setTag(0);
                                                activity.findViewById(R.id.products_spec).setVisibility(View.VISIBLE);
                                                activity.findViewById(R.id.products_word).setVisibility(View.GONE);
                                                // 分类
                                                activity.findViewById(R.id.products_sort).setVisibility(View.GONE);
                                                // 默认显示下载按钮
                                                activity.findViewById(R.id.products_down).setVisibility(View.VISIBLE);
                                                // 更改列表TAG样式
                                                TextView listTv = (TextView) activity.findViewById(R.id.products_switch_list);
                                                listTv.setBackgroundResource(R.drawable.abc_shape_productssort_off);
                                                listTv.setTextColor(Color.parseColor("#87CEFA"));
                                                // setCompoundDrawables draws a drawable at its
                                                // bounds, so they are set to its intrinsic minimum
                                                // size first. Without that it would not appear.
                                                Drawable listDrawable = getResources().getDrawable(R.drawable.products_switch_list_off);
                                                listDrawable.setBounds(0, 0, listDrawable.getMinimumWidth(), listDrawable.getMinimumHeight());
                                                listTv.setCompoundDrawables(listDrawable, null, null, null);
                                                // 更改图册按钮样式
                                                TextView sheetTv = (TextView) activity.findViewById(R.id.products_switch_sheet);
                                                sheetTv.setBackgroundResource(R.drawable.abc_shape_products_sheet_on);
                                                sheetTv.setTextColor(Color.parseColor("#FFFFFF"));
                                            } else {
                                                menu_switch.setTag(1);
                                                activity.findViewById(R.id.products_spec).setVisibility(View.GONE);
                                                activity.findViewById(R.id.products_word).setVisibility(View.VISIBLE);
                                                // 分类
                                                activity.findViewById(R.id.products_sort).setVisibility(View.VISIBLE);
                                                // 默认隐藏下载按钮
                                                activity.findViewById(R.id.products_down).setVisibility(View.GONE);
                                                // 更改列表TAG样式
                                                TextView listTv = (TextView) activity.findViewById(R.id.products_switch_list);
                                                listTv.setBackgroundResource(R.drawable.abc_shape_productssort_on);
                                                listTv.setTextColor(getResources().getColor(R.color.white));
                                                Drawable listDrawable = getResources().getDrawable(R.drawable.products_switch_list_on);
                                                listDrawable.setBounds(0, 0, listDrawable.getMinimumWidth(), listDrawable.getMinimumHeight());
                                                listTv.setCompoundDrawables(listDrawable, null, null, null);
                                                // 更改图册按钮样式
                                                TextView sheetTv = (TextView) activity.findViewById(R.id.products_switch_sheet);
                                                sheetTv.setBackgroundResource(R.drawable.abc_shape_products_sheet_off);
                                                sheetTv.setTextColor(Color.parseColor("#87CEFA"));
                                            }
                                        }
                                    });

                                    activity.findViewById(R.id.products_down).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Indeterminate and not cancelable (last argument
                                                    // false), so the dialog stays until downSheetTask's
                                                    // uiTask dismisses it through this field.
                                                    progressDialog = ProgressDialog.show(getActivity(), null, "保存中...", true, false);
                                                    // Saves the same sheet names that were shown,
                                                    // captured from the enclosing sheetList.
                                                    new downSheetTask(activity).execute(sheetList);
                                                }
                                            }
                                    );
                                }

                                // 列表适配器
                                WordListAdapter wordListAdapter = new WordListAdapter(
                                        getActivity().getLayoutInflater(), dataList);
                                ListView wordListView = (ListView) activity.findViewById(R.id.products_wordList);
                                wordListView.setAdapter(wordListAdapter);
                                wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(activity, ProductActivity.class);
                                        intent.putExtra("param", dataList.get(position).getId());
                                        startActivity(intent);
                                    }
                                });
                            }
                            // 图册
                            else {
                                // The picture-list branch mirrors the text-list branch.
                                // products_pic takes the place of products_word in every
                                // visibility toggle.
                                activity.findViewById(R.id.products_pic).setVisibility(View.VISIBLE);

                                if(sheets.size() == 0) {
                                    // 规格
                                    menu_switch.setVisibility(View.GONE);

                                    // 分类
                                    TextView sortTv = (TextView) activity.findViewById(R.id.products_sortTitle2);
                                    sortTv.setVisibility(View.VISIBLE);
                                    sortTv.setText(comSort);

                                    // 隐藏下载按钮
                                    activity.findViewById(R.id.products_sort).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.products_down).setVisibility(View.GONE);
                                }else {
                                    // 规格
                                    activity.findViewById(R.id.products_spec).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.products_pic).setVisibility(View.GONE);
                                    // 分类
                                    activity.findViewById(R.id.products_sort).setVisibility(View.GONE);
                                    // 默认显示下载按钮
                                    activity.findViewById(R.id.products_down).setVisibility(View.VISIBLE);

                                    menu_switch.setVisibility(View.VISIBLE);
                                    // 0=SHEET, 1=LIST
                                    menu_switch.setTag(0);
                                    menu_switch.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same toggle as in the text-list branch, with
                                            // products_pic hidden or shown in place of
                                            // products_word.
                                            if ((int) menu_switch.getTag() == 1) {
                                                menu_switch.setTag(0);
                                                activity.findViewById(R.id.products_spec).setVisibility(View.VISIBLE);
                                                activity.findViewById(R.id.products_pic).setVisibility(View.GONE);
                                                // 分类
                                                activity.findViewById(R.id.products_sort).setVisibility(View.GONE);
                                                // 默认显示下载按钮
                                                activity.findViewById(R.id.products_down).setVisibility(View.VISIBLE);
                                                // 更改列表TAG样式
                                                TextView listTv = (TextView) activity.findViewById(R.id.products_switch_list);
                                                listTv.setBackgroundResource(R.drawable.abc_shape_productssort_off);
                                                listTv.setTextColor(Color.parseColor("#87CEFA"));
                                                Drawable listDrawable = getResources().getDrawable(R.drawable.products_switch_list_off);
                                                listDrawable.setBounds(0, 0, listDrawable.getMinimumWidth(), listDrawable.getMinimumHeight());
                                                listTv.setCompoundDrawables(listDrawable, null, null, null);
                                                // 更改图册按钮样式
                                                TextView sheetTv = (TextView) activity.findViewById(R.id.products_switch_sheet);
                                                sheetTv.setBackgroundResource(R.drawable.abc_shape_products_sheet_on);
                                                sheetTv.setTextColor(Color.parseColor("#FFFFFF"));
                                            } else {
                                                menu_switch.setTag(1);
                                                activity.findViewById(R.id.products_spec).setVisibility(View.GONE);
                                                activity.findViewById(R.id.products_pic).setVisibility(View.VISIBLE);
                                                // 分类
                                                activity.findViewById(R.id.products_sort).setVisibility(View.VISIBLE);
                                                // 默认隐藏下载按钮
                                                activity.findViewById(R.id.products_down).setVisibility(View.GONE);
                                                // 更改列表TAG样式
                                                TextView listTv = (TextView) activity.findViewById(R.id.products_switch_list);
                                                listTv.setBackgroundResource(R.drawable.abc_shape_productssort_on);
                                                listTv.setTextColor(getResources().getColor(R.color.white));
                                                Drawable listDrawable = getResources().getDrawable(R.drawable.products_switch_list_on);
                                                listDrawable.setBounds(0, 0, listDrawable.getMinimumWidth(), listDrawable.getMinimumHeight());
                                                listTv.setCompoundDrawables(listDrawable, null, null, null);
                                                // 更改图册按钮样式
                                                TextView sheetTv = (TextView) activity.findViewById(R.id.products_switch_sheet);
                                                sheetTv.setBackgroundResource(R.drawable.abc_shape_products_sheet_off);
                                                sheetTv.setTextColor(Color.parseColor("#87CEFA"));
                                            }
                                        }
                                    });

                                    activity.findViewById(R.id.products_down).setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Same download flow as in the text-list branch,
                                                    // started with the sheet names captured from
                                                    // sheetList.
                                                    progressDialog = ProgressDialog.show(getActivity(), null, "保存中...", true, false);
                                                    new downSheetTask(activity).execute(sheetList);
                                                }
                                            }
                                    );
                                }

                                // 处理数据
                                List<HashMap<String, Product>> picListData = new ArrayList<>();
                                for (int i = 0; i < dataList.size(); i = i + 2) {
                                    HashMap<String, Product> map = new HashMap<>();
                                    map.put("left", dataList.get(i));
                                    if (i + 1 < dataList.size()) {
                                        map.put("right", dataList.get(i + 1));
                                    }
                                    picListData.add(map);
                                }

                                // 图片列表适配器
                                PicListAdapter picListAdapter = new PicListAdapter(
                                        activity.getLayoutInflater(), picListData, activity);
                                ListView picListView = (ListView) activity.findViewById(R.id.products_picList);
                                picListView.setAdapter(picListAdapter);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        activity.findViewById(R.id.products_loading).setVisibility(View.GONE);
                        activity.findViewById(R.id.products_loadfail).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.products_loadretry).setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * 获取该分类下商品数据
     *
     * @param comSortId   公司商品分类id
     * @param comSortName 公司商品分类名
     */
    private void comSortTask(int comSortId, String comSortName) {
        // The category id and name are appended to the query as they are, after the same userId
        // parameter that dataTask uses.
        String url = "http://app.fabricmall.example/com/products?userId=" + activity.userId + "&comSortId=" + comSortId + "&comSortName=" + comSortName;
        NetUtils.builder().url(url).get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(final String json) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // Cleared on the UI thread, where the adapters built earlier still hold
                        // dataList and are rebuilt below.
                        dataList.clear();
                        JSONObject jsonObject = JSON.parseObject(json);
                        JSONArray jsonArray = jsonObject.getJSONArray("products");
                        int showType = jsonObject.getIntValue("showType");
                        // Same keys as in dataTask. offerSheets is not read, so the sheet images,
                        // the switch and the download button keep the state dataTask left them in.
                        String comSort = jsonObject.getString("comSort");
                        // When a category has no products, the whole content area is swapped for
                        // the empty view; a later category with products swaps them back.
                        if (jsonArray.size() == 0) {
                            activity.findViewById(R.id.products_layout_content).setVisibility(View.GONE);
                            activity.findViewById(R.id.products_layout_empty).setVisibility(View.VISIBLE);
                        } else {
                            // Restores the content area in case an earlier empty category had
                            // replaced it with the empty view.
                            activity.findViewById(R.id.products_layout_content).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.products_layout_empty).setVisibility(View.GONE);
                            // 获取数据列表
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Product product = new Product();
                                product.setId(object.getIntValue("offerId"));
                                product.setName(object.getString("title"));
                                product.setJs(object.getString("js"));
                                product.setWs(object.getString("ws"));
                                product.setGg(object.getString("gg"));
                                product.setMf(object.getString("mf"));
                                product.setKz(object.getString("kz"));
                                product.setPrice(object.getString("price"));
                                product.setPhoto0(object.getString("photo0"));
                                dataList.add(product);
                            }

                            // 展示形式
                            ((TextView) activity.findViewById(R.id.products_switch_list)).setText(comSort);
                            // 分类
                            ((TextView) activity.findViewById(R.id.products_sortTitle2)).setText(comSort);

                            // 列表
                            if (0 == showType) {
                                // Only the view for the returned showType is made visible here.
                                // The other product view's visibility is not changed.
                                activity.findViewById(R.id.products_word).setVisibility(View.VISIBLE);

                                // 列表适配器
                                WordListAdapter wordListAdapter = new WordListAdapter(
                                        getActivity().getLayoutInflater(), dataList);
                                ListView wordListView = (ListView) activity.findViewById(R.id.products_wordList);
                                wordListView.setAdapter(wordListAdapter);
                                wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(activity, ProductActivity.class);
                                        intent.putExtra("param", dataList.get(position).getId());
                                        startActivity(intent);
                                    }
                                });
                            }
                            // 图册
                            else {
                                // The products are paired into rows in the same way as in dataTask
                                // before a new PicListAdapter is set.
                                activity.findViewById(R.id.products_pic).setVisibility(View.VISIBLE);
                                // 处理数据
                                List<HashMap<String, Product>> picListData = new ArrayList<>();
                                for (int i = 0; i < dataList.size(); i = i + 2) {
                                    HashMap<String, Product> map = new HashMap<>();
                                    map.put("left", dataList.get(i));
                                    if (i + 1 < dataList.size()) {
                                        map.put("right", dataList.get(i + 1));
                                    }
                                    picListData.add(map);
                                }

                                // 图片列表适配器
                                PicListAdapter picListAdapter = new PicListAdapter(
                                        activity.getLayoutInflater(), picListData, activity);
                                ListView picListView = (ListView) activity.findViewById(R.id.products_picList);
                                picListView.setAdapter(picListAdapter);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * 显示规格图片异步任务
     */
    private class sheetsTask extends WeakAsyncTask<Object, Void, List<Uri>, Activity> {
        /**
         * The base URL that each sheet name is appended to, and the subfolder name passed to
         * ImageTool.getImage.
         */
        private String url = "http://www.fabricmall.example/img/wap/sheet/";
        private String dir = "sheet/";
        /**
         * Filled from params in backgroundTask and read in uiTask, which pairs it by index with
         * the returned URIs.
         */
        private List<ImageView> imageViews;

        public sheetsTask(Activity activity) {
            super(activity);
        }

        @Override
        protected List<Uri> backgroundTask(Activity activity, Object... params) {
            List<Uri> imageUris = new ArrayList<>();
            imageViews = (List<ImageView>) params[0];
            List<String> sheetList = (List<String>) params[1];
            for (String sheet : sheetList) {
                String sheetUrl = url + sheet;
                String[] array = sheet.split("/");
                if (array.length == 2) {
                    String fileName = array[1];
                    // The returned Uri may be null. It is still added, and uiTask skips nulls so
                    // the list stays aligned with the views.
                    Uri uri = ImageTool.getImage(sheetUrl, dir, fileName);
                    imageUris.add(uri);
                }
            }
            return imageUris;
        }

        @Override
        protected void uiTask(Activity activity, List<Uri> imageUris) {
            // paths only collects URIs that loaded. A tapped view opens ImagesActivity at its
            // image's index in paths, which skips the views whose image did not load.
            final List<String> paths = new ArrayList<>();
            for (int i = 0; i < imageUris.size(); i++) {
                final Uri uri = imageUris.get(i);
                final ImageView iv = imageViews.get(i);
                if(uri != null && iv != null) {
                    // The bitmap is decoded from the local URI at the MyConst.Size.BIG size
                    // setting.
                    Bitmap bitmap = MyTool.getImage(uri, MyConst.Size.BIG);
                    iv.setImageBitmap(bitmap);
                    paths.add(uri.getPath());

                    // The image's index in paths is kept in a final local so the anonymous listener
                    // can capture it. Each click opens the viewer at this view's image.
                    final int index = paths.size() - 1;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ImagesActivity.class);
                            intent.putExtra("param1", index);
                            // paths is cast to ArrayList so the Serializable overload of putExtra
                            // is chosen. Clicks only arrive after the loop ends, so the viewer
                            // always gets the complete list.
                            intent.putExtra("param2", (ArrayList) paths);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * 下载规格图片异步任务
     */
    private class downSheetTask extends WeakAsyncTask<List<String>, Void, List<Uri>, Activity> {
        /**
         * Download uses the same base URL as sheetsTask.
         */
        private String url = "http://www.fabricmall.example/img/wap/sheet/";
        /**
         * Files go straight into the DCIM folder of external storage. The path ends with a
         * separator so a file name can be appended directly.
         */
        private String dir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator;

        public downSheetTask(Activity activity) {
            super(activity);
        }

        @Override
        protected List<Uri> backgroundTask(Activity activity, List<String>... params) {
            List<Uri> imageUriList = new ArrayList<>();
            List<String> sheetList = params[0];
            for (String sheet : sheetList) {
                String sheetUrl = url + sheet;
                String[] strings = sheet.split("/");
                if (strings.length == 2) {
                    String fileName = strings[1];
                    // downImage2Local saves the file locally and returns its Uri, or null on
                    // failure, which uiTask removes.
                    Uri imageUri = ImageTool.downImage2Local(sheetUrl, dir, fileName);
                    imageUriList.add(imageUri);
                }
            }
            return imageUriList;
        }

        @Override
        protected void uiTask(Activity activity, List<Uri> imageUriList) {
            // Failed saves (null URIs) are dropped first; an empty list, meaning no image was
            // saved, is reported as a save failure.
            if (imageUriList != null) imageUriList.removeAll(Collections.singleton(null));
            if (imageUriList != null && imageUriList.size() > 0) {
                // 向系统发送广播更新图片库
                for (Uri uri : imageUriList) {
                    if (uri != null)
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                // Dismissed on both branches, so the non-cancelable dialog never stays on screen
                // after a download finishes.
                progressDialog.dismiss();
                MyTool.showMsg("已保存至图库", getActivity());
            } else {
                progressDialog.dismiss();
                MyTool.showMsg("保存失败，请保持网络畅通", getActivity());
            }
        }
    }
}
