/*
 * Lists the companies that visited the logged-in user, twenty per page, with the total view count
 * above the list. onCreate starts dataTask for the first page. Its onPostExecute swaps the loading
 * area for the content, builds Com rows into dataList and installs the adapter, the click listener
 * and the scroll listener. Stopping at the bottom of the list starts loadMoreDataTask for the next
 * page, which appends to the same dataList. pageno, flag_busy, visibleLastIndex and footer are
 * shared between the scroll listener and both tasks, and these are touched only on the main
 * thread.
 */
package cn.talvetec.zhaobu.mine.visitor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.MyVisitorsAdapter;
import cn.talvetec.zhaobu.factory.bean.Com;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVisitorsActivity extends BaseActivity {

    private MyVisitorsAdapter adapter;
    /**
     * Rows from every page are appended here. The adapter is built over this list, and item clicks
     * index it directly.
     */
    private List<Com> dataList = new ArrayList<Com>();
    /**
     * Inflated only when the first page is full; otherwise it stays null. With fewer than 20 rows,
     * 0 never equals pageno, so only hideFooterView is reached, and it does nothing because no
     * footer is attached.
     */
    private View footer;
    /**
     * Set by onScroll to the number of data rows up to the last visible one. It equals the
     * adapter's count exactly when the last data row is on screen.
     */
    private int visibleLastIndex = 0;
    /**
     * Set true when a bottom load starts, and reset only in loadMoreDataTask.onPostExecute, so a
     * second load cannot start while one is pending. The no-more-data branch sets it but never
     * clears it, so the end message appears at most once.
     */
    private boolean flag_busy = false;
    private int userId;
    /**
     * The last page requested. The first request sends no pageno, and that page counts as 1.
     */
    private int pageno = 1;
    private final int pageSize = 20;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_myvisitors);

        ((TextView) findViewById(R.id.nav_title)).setText("我的访客");
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The userId in the URL comes from the logged-in account. Without a login only a message
        // is shown and no request is made.
        if (MyTool.isLogin()) {
            userId = MyTool.getAccount().getUserId();
            new dataTask().execute("http://app.textile-market.example/manage/myVisitors?ver=208&userId=" + userId);

            // Retry switches the failure view back to the spinner and reruns the first-page
            // request.
            findViewById(R.id.loadretry).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    findViewById(R.id.loadfail).setVisibility(View.GONE);
                    new dataTask().execute("http://app.textile-market.example/manage/myVisitors?ver=208&userId=" + userId);
                }
            });
        } else {
            cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
        }
    }

    private class dataTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            return JSONTool.readJSONFeed(params[0]);
        }

        protected void onPostExecute(String result) {

            // A null result from readJSONFeed counts as a failed load. The spinner is hidden and
            // the retry view shown, while the content area stays hidden.
            if (result == null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
            } else {
                // The content area is shown before parsing. A JSONException below is only logged
                // and leaves in place whatever was set up before it.
                findViewById(R.id.layout_load).setVisibility(View.GONE);
                findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    //解析总浏览量
                    int totalCount = jsonObject.getInt("count");
                    //解析登录名
                    final String username = jsonObject.getString("username");

                    TextView detailTV = (TextView) findViewById(R.id._detail);
                    detailTV.setText("总浏览量：" + totalCount + " 次");

                    findViewById(R.id.layout_detail).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(MyVisitorsActivity.this, MyVisitorHelpActivity.class);
                            intent.putExtra("username", username);
                            startActivity(intent);
                        }
                    });

                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    final ListView listView = (ListView) findViewById(R.id.listView);
                    // ListView shows emptyView when it has no adapter or an empty one. An empty
                    // "list" array sets no adapter, so emptyView appears, and no click or scroll
                    // listener is attached.
                    listView.setEmptyView(findViewById(R.id.emptyView));
                    if (jsonArray.length() > 0) {

                        //向listView底部添加布局
                        if (jsonArray.length() == pageSize) {
                            // Only a full page of 20 attaches the footer, and it is added
                            // unselectable. A shorter first page leaves footer null.
                            footer = getLayoutInflater().inflate(R.layout.list_more_loading, null);
                            listView.addFooterView(footer, null, false);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            int _userId = jsonObject.getInt("userId");
                            int comId = jsonObject.getInt("comId");
                            String time = jsonObject.getString("time");
                            String com = jsonObject.getString("com");
                            String major = jsonObject.getString("major");
                            String mobile = jsonObject.getString("mobile");
                            String phone = jsonObject.getString("phone");
                            String logo = jsonObject.getString("logo");
                            int shopType = jsonObject.getInt("shopType");
                            String comType1Id = jsonObject.getString("comType1Id");

                            String _phone = "";
                            // phone is used when MyTool.isEmpty reports it has content; otherwise
                            // mobile is shown.
                            if (!cn.talvetec.zhaobu.util.MyTool.isEmpty(phone)) {
                                _phone = phone;
                            } else {
                                _phone = mobile;
                            }

                            Com c = new Com();
                            c.setUserId(_userId);
                            c.setComId(comId);
                            c.setCom(com);
                            c.setTime(time);
                            c.setPhone(_phone);
                            c.setMajor(major);
                            c.setShopType(shopType);
                            c.setComType1Id(comType1Id);
                            c.setImage(logo);
                            dataList.add(c);
                        }

                        adapter = new MyVisitorsAdapter(getLayoutInflater(), dataList);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Position indexes dataList directly: no header is added and the
                                // footer is added unselectable, so it sends no clicks.
                                Com c = dataList.get(position);
                                int userId = c.getUserId();
                                int comId = c.getComId();
                                String com = c.getCom();
                                int shopType = c.getShopType();
                                String comType1Id = c.getComType1Id();
                                MyTool.goShop(MyVisitorsActivity.this, comType1Id, shopType, userId, comId, com);
                            }
                        });

                        //添加滚动监听
                        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                                // The adapter is marked busy only during a fling. Touch scrolling
                                // or idle clears the flag and redraws the list.
                                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                                    adapter.setBusy(true);
                                } else {
                                    adapter.setBusy(false);
                                    adapter.notifyDataSetChanged();
                                }

                                int itemsLastIndex = adapter.getCount();

                                // A load is considered only when scrolling stops, the last data
                                // row is visible and no load is pending.
                                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                        && visibleLastIndex == itemsLastIndex
                                        && flag_busy == false) {
                                    // The check below compares pageno with the number of full
                                    // pages held. With 40 rows and pageno 2, 40/20 = 2, so page 3
                                    // is requested. With 35 rows, 35/20 = 1, which differs, so the
                                    // footer is removed and the end message shows.
                                    flag_busy = true;
                                    //如果当前页数据加载完毕，则继续加载
                                    if (pageno == adapter.getCount() / pageSize) {
                                        showFooterView(footer);
                                        pageno++;
                                        String url = "http://app.textile-market.example/manage/myVisitors?ver=208&userId=" + userId + "&pageno=" + pageno;
                                        new loadMoreDataTask().execute(url);
                                    } else {
                                        hideFooterView(footer);
                                        cn.talvetec.zhaobu.util.MyTool.showMsg("已经没有数据了", MyVisitorsActivity.this);
                                    }
                                }
                            }

                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // With the footer attached, visibleItemCount includes it, so one
                                // is subtracted. With 20 rows, first visible item 10 and 11 views
                                // on screen (the footer among them), 10 + 11 - 1 = 20, the adapter
                                // count.
                                if (listView.getFooterViewsCount() == 1) {
                                    //剔除footer的索引
                                    visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                                } else {
                                    // With no footer, first visible item 9 plus 11 visible rows
                                    // gives 20 when the last of 20 rows shows.
                                    visibleLastIndex = firstVisibleItem + visibleItemCount;
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class loadMoreDataTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            return JSONTool.readJSONFeed(params[0]);
        }

        protected void onPostExecute(String result) {
            // Cleared before anything else, so a later bottom scroll can start a load whatever
            // this one's outcome.
            flag_busy = false;

            if (result == null) {
                // Undoes the increment, so the next bottom scroll requests the same page again.
                pageno--;
                hideFooterView(footer);
                cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", MyVisitorsActivity.this);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // An empty or short page leaves the count off a multiple of 20 that matches
                    // pageno. With 45 rows and pageno 3, 45/20 = 2, so the next bottom scroll
                    // shows the end message.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        int _userId = jsonObject.getInt("userId");
                        int comId = jsonObject.getInt("comId");
                        String time = jsonObject.getString("time");
                        String com = jsonObject.getString("com");
                        String major = jsonObject.getString("major");
                        String mobile = jsonObject.getString("mobile");
                        String phone = jsonObject.getString("phone");
                        String logo = jsonObject.getString("logo");
                        int shopType = jsonObject.getInt("shopType");
                        String comType1Id = jsonObject.getString("comType1Id");

                        String _phone = "";
                        if (!cn.talvetec.zhaobu.util.MyTool.isEmpty(phone)) {
                            _phone = phone;
                        } else {
                            _phone = mobile;
                        }

                        Com c = new Com();
                        c.setUserId(_userId);
                        c.setComId(comId);
                        c.setCom(com);
                        c.setTime(time);
                        c.setPhone(_phone);
                        c.setMajor(major);
                        c.setShopType(shopType);
                        c.setComType1Id(comType1Id);
                        c.setImage(logo);
                        dataList.add(c);
                    }

                    // Any exception while parsing or appending is caught here and only logged.
                    // Rows appended before the error stay in dataList.
                    adapter.setDataList(dataList);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //显示listview底部布局
    private void showFooterView(View view) {
        ListView listView = (ListView) findViewById(R.id.listView);
        // Adds the footer only when none is attached, so repeated calls never stack footers. It is
        // added unselectable, like the first one.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(view, null, false);
        }
    }

    //隐藏listview底部布局
    private void hideFooterView(View view) {
        ListView listView = (ListView) findViewById(R.id.listView);
        // Removes the footer only when exactly one is attached, so a call while no footer is
        // attached changes nothing.
        if (listView.getFooterViewsCount() == 1) {
            listView.removeFooterView(view);
        }
    }
}
