/*
 * Lists purchase requests from a JSON API in pages of 20 rows and opens a detail screen for a
 * tapped row. onCreate builds the header and a footer row, then dataTask fetches the first page.
 * When the list comes to rest with the footer as its last visible row, onScrollStateChanged calls
 * moreTask for the next page. Both tasks append to the shared dataList behind one adapter. A
 * result from PurSearchActivity arrives in onActivityResult, which clears the list and the paging
 * state and runs dataTask again. Replies are applied on the UI thread, where searches and the
 * adapter reference let late replies for an older list be dropped.
 */
package cn.talvetec.zhaobu.home.buy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Pur_M;
import cn.talvetec.zhaobu.a.global.util.JSONTool;
import cn.talvetec.zhaobu.common.adapter.PurListAdapter;
import cn.talvetec.zhaobu.factory.PurSearchActivity;
import cn.talvetec.zhaobu.mine.LoginActivity;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PurListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private ListView lv;
    private PurListAdapter adapter;
    private List<Pur_M> dataList = new ArrayList<>();
    private View footer;
    private ProgressBar pg;
    private TextView loadfail, loading;
    private Button moredataRefresh;

    /**
     * Number of the last page asked for; the first page is requested without pn and counts as 1.
     * It is raised before a next-page request is sent, so after a failure it still names the
     * failed page.
     */
    private int pageno = 1;
    /**
     * Adapter position of the last visible row, footer included, kept current by onScroll.
     */
    private int visibleLastIndex = 0;
    /**
     * True while a next-page request is in flight. It is also left true once the end of the list
     * is reached, so no more pages are requested until onActivityResult resets it.
     */
    private boolean flag_busy = false;
    /**
     * Search text from the last search result; null until one arrives, and appended to request
     * URLs as it stands.
     */
    private String keywords;
    /**
     * Counts the searches, so a first page that comes back after a newer search is dropped.
     */
    private int searches = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purlist);
        ((TextView) findViewById(R.id.nav_title)).setText("采购信息");

        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //右侧更多按钮
        ImageButton nav_right = findViewById(R.id.nav_right);
        nav_right.setImageResource(R.drawable.nav_more);
        nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenus();
            }
        });

        ImageButton nav_right2 = findViewById(R.id.nav_right2);
        nav_right2.setImageResource(R.drawable.nav_add_orange);
        nav_right2.setOnClickListener(view -> {
            addPur();
        });

        lv = findViewById(R.id.listView);

        // 加载更多数据
        footer = getLayoutInflater().inflate(R.layout.list_moredata, lv, false);
        lv.addFooterView(footer);

        pg = footer.findViewById(R.id.moredata_pg);
        loadfail = footer.findViewById(R.id.moredata_loadfail);
        loading = footer.findViewById(R.id.moredata_loading);
        moredataRefresh = footer.findViewById(R.id.moredata_refresh);

        dataTask();
    }

    /**
     * Takes a View so it can act as a click handler; it brings back the full-screen loading state
     * and repeats the first-page request with the current keywords.
     */
    public void retry(View v) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.loadfail).setVisibility(View.GONE);
        findViewById(R.id.loadretry).setVisibility(View.GONE);

        // 重新请求数据
        dataTask();
    }

    /**
     * Repeats a failed next-page request: pageno was already raised when that request went out, so
     * the same page is asked for again. flag_busy is set first so that a scroll meanwhile does not
     * send a second request.
     */
    public void moredataRetry(View v) {
        flag_busy = true;
        loading.setVisibility(View.VISIBLE);
        pg.setVisibility(View.VISIBLE);
        loadfail.setVisibility(View.GONE);
        moredataRefresh.setVisibility(View.GONE);

        String moreUrl = "http://app.textile.example/api/listPur?pn=" + pageno;
        if (keywords != null) {
            moreUrl += "&keywords=" + keywords;
        }
        moreTask(moreUrl);
    }

    private void dataTask() {
        // Search count at call time; the reply is ignored if a newer search has started since.
        final int search = searches;
        String dataUrl = "http://app.textile.example/api/listPur";
        // An empty keyword is left out here, while the next-page URLs test only for null.
        if (!TextUtils.isEmpty(keywords)) {
            dataUrl += "?keywords=" + keywords;
        }

        NetUtils.builder()
                .url(dataUrl)
                .get(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(final String response) {
                        // Parsed before posting to the UI thread; only the view and list updates
                        // run there.
                        final JSONArray result_list = JSONArray.parseArray(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (search != searches) return;
                                // A page of fewer than 20 rows is the last one, so the footer's
                                // spinner and text are hidden, for example for 7 rows. The footer
                                // row itself stays until onScrollStateChanged removes it.
                                if (result_list.size() < 20) {
                                    loading.setVisibility(View.GONE);
                                    pg.setVisibility(View.GONE);
                                }

                                lv.setVisibility(View.VISIBLE);
                                for (int i = 0; i < result_list.size(); i++) {
                                    JSONObject jo = result_list.getJSONObject(i);
                                    int offerId = JSONTool.getIntValue(jo, "offerId");
                                    String title = JSONTool.getStringValue(jo, "title");
                                    String time = JSONTool.getStringValue(jo, "time");
                                    String quantity = JSONTool.getStringValue(jo, "quantity");
                                    int leaveCount = JSONTool.getIntValue(jo, "leaveCount");
                                    String areaName = JSONTool.getStringValue(jo, "area");
                                    String pic0 = JSONTool.getStringValue(jo, "pic0");
                                    String pic1 = JSONTool.getStringValue(jo, "pic1");
                                    String pic2 = JSONTool.getStringValue(jo, "pic2");

                                    Pur_M pur = new Pur_M();
                                    pur.setOfferId(offerId);
                                    pur.setTitle(title);
                                    pur.setTime(time);
                                    pur.setQuantity(quantity);

                                    // The message count line is set only for a positive count; 3
                                    // gives "留言 3 家", and 0 leaves leave unset.
                                    if (leaveCount > 0) {
                                        pur.setLeave("留言 " + leaveCount + " 家");
                                    }
                                    pur.setArea(areaName);
                                    pur.setImage0(pic0);
                                    pur.setImage1(pic1);
                                    pur.setImage2(pic2);
                                    dataList.add(pur);
                                }

                                // A new adapter is made for each first page, and moreTask compares
                                // against this reference to drop replies meant for an earlier one.
                                // The scroll listener is attached only here, once an adapter
                                // exists.
                                adapter = new PurListAdapter(getLayoutInflater(), dataList);
                                lv.setAdapter(adapter);
                                lv.setOnScrollListener(PurListActivity.this);
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Positions at or past dataList.size() belong to the
                                        // footer row, which has no entry.
                                        if (position < dataList.size()) {
                                            Intent intent = new Intent(PurListActivity.this, BuyDetailActivity.class);
                                            intent.putExtra("param", dataList.get(position).getOfferId());
                                            startActivity(intent);
                                        }
                                    }
                                });

                                showSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed first page shows the full-screen fail and retry views,
                                // not the footer ones.
                                showFail();
                            }
                        });
                    }
                });
    }

    /**
     * Appends the next page to dataList. Clears flag_busy on both success and failure so scrolling
     * can trigger again. A reply that comes after a new search (a new adapter) is dropped.
     */
    private void moreTask(String moreUrl) {
        // The adapter at request time; a new search replaces or nulls the field, so a reply for
        // this page is then skipped.
        final PurListAdapter moreAdapter = adapter;
        NetUtils.builder().url(moreUrl).get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String result) {
                // Cleared on the callback before posting, so it is reset even when the reply is
                // later dropped.
                flag_busy = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != moreAdapter) return;
                        JSONArray more_result_list = JSONArray.parseArray(result);
                        // Same end rule as the first page: fewer than 20 rows hides the footer's
                        // spinner and text.
                        if (more_result_list.size() < 20) {
                            loading.setVisibility(View.GONE);
                            pg.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < more_result_list.size(); i++) {
                            JSONObject jo = more_result_list.getJSONObject(i);
                            int offerId = JSONTool.getIntValue(jo, "offerId");
                            String title = JSONTool.getStringValue(jo, "title");
                            String time = JSONTool.getStringValue(jo, "time");
                            String quantity = JSONTool.getStringValue(jo, "quantity");
                            int leaveCount = JSONTool.getIntValue(jo, "leaveCount");
                            String areaName = JSONTool.getStringValue(jo, "area");
                            String pic0 = JSONTool.getStringValue(jo, "pic0");
                            String pic1 = JSONTool.getStringValue(jo, "pic1");
                            String pic2 = JSONTool.getStringValue(jo, "pic2");

                            Pur_M pur = new Pur_M();
                            pur.setOfferId(offerId);
                            pur.setTitle(title);
                            pur.setTime(time);
                            pur.setQuantity(quantity);
                            if (leaveCount > 0) {
                                pur.setLeave("留言 " + leaveCount + " 家");
                            }
                            pur.setArea(areaName);
                            pur.setImage0(pic0);
                            pur.setImage1(pic1);
                            pur.setImage2(pic2);
                            dataList.add(pur);
                        }

                        // The adapter is handed the same shared list and redrawn with the appended
                        // rows.
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail() {
                flag_busy = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != moreAdapter) return;
                        // The footer now shows the failure and its retry button; while that button
                        // is visible, onScrollStateChanged sends no request and paging waits for
                        // moredataRetry.
                        loading.setVisibility(View.GONE);
                        pg.setVisibility(View.GONE);
                        loadfail.setVisibility(View.VISIBLE);
                        moredataRefresh.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * 以下为滚动到底部加载更多。
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // adapter.getCount() covers data rows only. The footer view sits at that same position, so
        // visibleLastIndex equals it when the footer is the last visible row. While the footer
        // offers its retry after a failed page, that page is left to the retry button.
        int itemsLastIndex = adapter.getCount();
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !flag_busy
                && moredataRefresh.getVisibility() != View.VISIBLE) {
            flag_busy = true;
            // More pages are asked for only while every page so far came back full. With 20 rows
            // and pageno 1, 20/20 is 1, so page 2 is requested. If page 2 adds 20 rows, 40/20 is 2
            // and page 3 follows. If the first page had 15 rows, 15/20 is 0, and the list is
            // treated as ended.
            if (pageno == adapter.getCount() / 20) {
                pageno++;
                String moreUrl = "http://app.textile.example/api/listPur?pn=" + pageno;
                if (keywords != null) {
                    moreUrl += "&keywords=" + keywords;
                }
                moreTask(moreUrl);
            } else {
                // Removing the footer ends paging for this list. flag_busy stays true, which stops
                // later triggers.
                lv.removeFooterView(footer);
                MyTool.showMsg("已经没有数据了", this);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Last visible position including the footer: with first 5 and 8 visible, it is 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private void goBack() {
        finish();
    }

    /**
     * 标题右侧添加按钮
     */
    private void addPur() {
        // Written in full because the imported MyTool is a different class; without a login the
        // login screen opens instead of the add screen.
        if (cn.talvetec.zhaobu.a.global.util.MyTool.isLogin()) {
            startActivity(new Intent(PurListActivity.this, BuyAddActivity.class));
        } else {
            startActivity(new Intent(PurListActivity.this, LoginActivity.class));
        }
    }

    public void showMenus() {
        // A new popup is built on each tap, so its showPopupWindow always finds it hidden and
        // shows it.
        PursMenuPop pop = new PursMenuPop(PurListActivity.this);
        pop.showPopupWindow(findViewById(R.id.nav_right));
    }

    public void doSearch() {
        Intent intent = new Intent(PurListActivity.this, PurSearchActivity.class);
        intent.putExtra("param", 2);
        // Request code 0 is the only one onActivityResult handles, and only with RESULT_OK.
        startActivityForResult(intent, 0);
    }

    public void doShare() {
        // The text joins quantity and title of the first two rows, each on its own "采购：" line;
        // null fields are skipped, and an empty list leaves the text empty.
        String title = "最新的坯布采购信息", text = "";
        if (dataList.size() > 0) {
            text = "采购：";
            if (dataList.get(0).getQuantity() != null) {
                text += dataList.get(0).getQuantity();
            }
            if (dataList.get(0).getTitle() != null) {
                text += dataList.get(0).getTitle();
            }
        }
        if (dataList.size() > 1) {
            text += "\n采购：";
            if (dataList.get(1).getQuantity() != null) {
                text += dataList.get(1).getQuantity();
            }
            if (dataList.get(1).getTitle() != null) {
                text += dataList.get(1).getTitle();
            }
        }

        String image = "http://app.textile.example/images/common/share_bu.png";
        String redirect_url = "http://m.textile.example/bu";

        MyTool.doShare(this, title, text, image, redirect_url);
    }

    /**
     * 回传搜索关键字作为筛选条件
     *
     * @param requestCode 0 from PurSearchActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            findViewById(R.id.layout_load).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_content).setVisibility(View.GONE);

            // The higher count makes any first page still in flight be dropped. Setting the
            // adapter to null makes moreTask's reference check drop pending next pages.
            searches++;
            dataList.clear();
            // Notifying before the reference is dropped lets the list view, which still holds the
            // old adapter, show as empty while loading.
            if (adapter != null) adapter.notifyDataSetChanged();
            adapter = null;
            pageno = 1;
            visibleLastIndex = 0;
            // Paging restarts from page 1 with no request marked in flight, matching a fresh
            // dataTask.
            flag_busy = false;
            // the footer was removed when the last list ended: the new list pages again
            if (lv.getFooterViewsCount() == 0) {
                lv.addFooterView(footer);
            }
            // The footer's loading state is restored in case the last list ended or failed.
            loading.setVisibility(View.VISIBLE);
            pg.setVisibility(View.VISIBLE);
            loadfail.setVisibility(View.GONE);
            moredataRefresh.setVisibility(View.GONE);

            keywords = data.getStringExtra("keywords");
            if (keywords != null && !keywords.equals("")) {
                // API 21 以下重新编码关键字
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        byte[] bytes = keywords.getBytes();
                        keywords = new String(bytes, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            dataTask();
        }
    }

    /**
     * Keeps the full-screen overlay and swaps its spinner for the fail text and retry control.
     */
    private void showFail() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
        findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay and shows the list area; called only after the first page is applied.
     */
    private void showSuccess() {
        findViewById(R.id.layout_load).setVisibility(View.GONE);
        findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
    }
}
