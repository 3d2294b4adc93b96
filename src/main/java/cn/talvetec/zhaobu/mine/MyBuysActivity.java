/*
 * Shows the purchase requests of the account from MyTool.getAccount in a list that loads 20 rows
 * per page as the user scrolls. onCreate starts dataTask for the first page, which fills dataList,
 * builds the adapter and registers this activity as scroll listener. When scrolling stops with the
 * footer in view, onScrollStateChanged starts loadMoreDataTask for the next page, which appends to
 * the same dataList. pageno, flag_busy and visibleLastIndex link the scroll callbacks to the two
 * tasks. Returning from a successful edit resets that state and reloads from the first page.
 */
package cn.talvetec.zhaobu.mine;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.MyBuysAdapter;
import cn.talvetec.zhaobu.home.buy.BuyAddActivity;
import cn.talvetec.zhaobu.home.buy.bean.Buy;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBuysActivity extends ListActivity implements AbsListView.OnScrollListener {

    /**
     * Created by dataTask once rows arrive and null until then; the scroll listener that reads it
     * is registered in the same place.
     */
    private MyBuysAdapter adapter;

    private int userId;

    private View footer;
    private TextView loading;
    private TextView loadfail;
    private ProgressBar pg;

    /**
     * Rows from every loaded page, in order. The adapter works over this same list, so the tasks
     * add rows here and then notify the adapter.
     */
    private List dataList = new ArrayList();
    private ListView lv;

    /**
     * Number of the last page requested, starting at 1. The first request sends no pageno
     * parameter and counts as page 1.
     */
    private int pageno = 1;

    /**
     * Position of the last visible row as reported by onScroll. The footer sits one past the data
     * rows, so this equals adapter.getCount() exactly when the footer is on screen.
     */
    private int visibleLastIndex = 0;

    /**
     * Load lock. It is set before a next-page request and cleared only when that request returns a
     * result or the list is reset, so scrolling cannot start a second request for the same page.
     */
    private boolean flag_busy = false;

    private Button moredataRefresh;

    //采购信息修改成功后，返回刷新列表
    private int request_edit = 1;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybuys);

        ((TextView) findViewById(R.id.nav_title)).setText(R.string.myBuys_common_title);

        //返回按钮
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //添加按钮
        findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBuysActivity.this, BuyAddActivity.class);
                startActivity(intent);
            }
        });

        //初始化userId
        Account_M account = MyTool.getAccount();
        // Read once here and reused in every request URL in this activity.
        userId = account.getUserId();

        // Footer row holding loading text, a progress bar, failure text and a retry button. It is
        // inflated without a parent because the ListView becomes its parent.
        footer = getLayoutInflater().inflate(R.layout.list_moredata, null);

        lv = getListView();
        // Added before any adapter is set. The false argument keeps the footer from being
        // selectable as a row.
        lv.addFooterView(footer, null, false);

        pg = (ProgressBar) footer.findViewById(R.id.moredata_pg);
        loadfail = (TextView) footer.findViewById(R.id.moredata_loadfail);
        loading = (TextView) footer.findViewById(R.id.moredata_loading);
        moredataRefresh = (Button) footer.findViewById(R.id.moredata_refresh);

        // First page request. The URL carries no pageno, which matches pageno starting at 1.
        new dataTask().execute("http://app.bolt-market.example/user/myBuys?userId=" + userId);
    }

    /**
     * Retry for the first page. It puts the full-screen load panel, not the footer, back into its
     * loading state and runs dataTask again.
     */
    public void retry(View v) {
        //找到所有的view(需刷新反馈的)
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.loadfail).setVisibility(View.GONE);
        findViewById(R.id.loadretry).setVisibility(View.GONE);
        //网络访问
        new dataTask().execute("http://app.bolt-market.example/user/myBuys?userId=" + userId);

    }

    /**
     * Retry for a failed next page. pageno was already incremented when that page was first
     * requested, so this asks for the same page again. flag_busy is still set from the failed
     * attempt, so scrolling cannot start a competing request.
     */
    public void moredataRetry(View v) {
        //找到所有的view(需刷新反馈的)
        loading.setVisibility(View.VISIBLE);
        pg.setVisibility(View.VISIBLE);
        loadfail.setVisibility(View.GONE);
        moredataRefresh.setVisibility(View.GONE);
        //网络访问
        new loadMoreDataTask().execute("http://app.bolt-market.example/user/myBuys?userId=" + userId + "&pageno=" + pageno);
    }

    //滚动到底部时加载下一页
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The adapter is marked busy while the list flings. Any other scroll state clears that
        // flag and redraws the rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            adapter.setBusy(true);
        } else {
            adapter.setBusy(false);
            adapter.notifyDataSetChanged();
        }

        int itemsLastIndex = adapter.getCount();    //数据集最后一项的索引
        // A load starts only when scrolling has stopped with the footer as the last visible row.
        // For example, 20 data rows put the footer at position 20, and adapter.getCount() is 20.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !flag_busy) {

            flag_busy = true;    //加载锁加锁

            // Only full pages mean more data may follow. After page 1 returns 20 rows, 20 / 20 = 1
            // equals pageno, so page 2 is requested. If page 2 then returns 15 rows, 35 / 20 = 1
            // no longer equals pageno 2 and the list ends. A first page of 7 rows ends at once,
            // because 7 / 20 = 0.
            if (pageno == adapter.getCount() / 20) {

                pageno++;
                //执行异步操作 加载数据
                new loadMoreDataTask().execute("http://app.bolt-market.example/user/myBuys?" + "userId=" + userId + "&pageno=" + pageno);
            } else {
                // At the end of the data the footer is removed and flag_busy stays set, so no
                // further page loads start until onActivityResult resets it.
                lv.removeFooterView(footer);
                showToast("已经没有数据了");
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The positions include the footer, because the ListView counts footer rows in them.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Loads the first page and builds the list from it. Its result decides between the failure
     * panel and the content layout.
     */
    private class dataTask extends AsyncTask<String, Void, String> {
        //doInBackground方法在非UI线程环境下执行 类似Runnable的run()方法
        //在非UI线程中执行，可以用来执行耗时操作
        protected String doInBackground(String... params) {

            // Runs off the UI thread. onPostExecute treats a null result as a failed request.
            return JSONTool.readJSONFeed(params[0]);

        }

        //该方法会取doInBackground的返回值作为参数
        //在执行结束后被执行，在UI线程中被执行。可以用来进行UI相关操作， 比如更新进度条
        protected void onPostExecute(String result) {
            // On failure the load panel shows its failure text and retry button; retry(View)
            // starts this task again.
            if (result == null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
                findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_load).setVisibility(View.GONE);
                findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                try {
                    JSONArray json = new JSONArray(result);
                    // Fewer than 20 rows means there is no next page, so the footer's loading text
                    // and spinner are hidden. The footer itself stays.
                    if (json.length() < 20) {
                        loading.setVisibility(View.GONE);
                        pg.setVisibility(View.GONE);
                    }
                    lv.setVisibility(View.VISIBLE);
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject item = json.getJSONObject(i);

                        //获取属性
                        int buyId = item.getInt("buyId");
                        String image = item.getString("image");
                        String title = item.getString("title");
                        String quantity = item.getString("quantity");
                        String time = item.getString("time");
                        String status = item.getString("status");

                        Buy oneBuy = new Buy();
                        oneBuy.setBuyId(buyId);
                        oneBuy.setImage(image);
                        oneBuy.setTitle(title);
                        oneBuy.setQuantity(quantity);
                        oneBuy.setTime(time);
                        oneBuy.setStatus(status);
                        dataList.add(oneBuy);

                        //设置Adapter
                        adapter = new MyBuysAdapter(getLayoutInflater(), dataList, MyBuysActivity.this);
                        // With an empty array this loop body never runs, so no adapter or scroll
                        // listener is set and paging never starts.
                        setListAdapter(adapter);
                        lv.setOnScrollListener(MyBuysActivity.this);

                        //配置点击事件
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView parent, View view,
                                                    int position, long id) {

                                Intent intent = new Intent(MyBuysActivity.this, BuyEditActivity.class);
                                TextView buyIdView = (TextView) view.findViewById(R.id.buyId);
                                // The id comes from the row's buyId TextView, not from the list
                                // position. Integer.parseInt throws if that text is not a number.
                                intent.putExtra("param", Integer.parseInt(buyIdView.getText().toString()));
                                // request_edit ties the result back to onActivityResult, which
                                // reloads the list on RESULT_OK.
                                startActivityForResult(intent, request_edit);

                            }
                        });

                    }
                } catch (JSONException e) {
                    // Rows added before the parse error stay in dataList, and the load panel has
                    // already been hidden.
                    e.printStackTrace();
                }

            }
        }
    }

    //异步加载更多数据执行的异步任务
    private class loadMoreDataTask extends AsyncTask<String, Void, String> {
        //doInBackground方法在非UI线程环境下执行 类似Runnable的run()方法
        protected String doInBackground(String... params) {

            // Same endpoint as dataTask, with pageno added to the URL by the caller.
            return JSONTool.readJSONFeed(params[0]);

        }

        //该方法会取doInBackground的返回值作为参数
        //在执行结束后被执行，在UI线程中被执行。可以用来进行UI相关操作， 比如更新进度条
        protected void onPostExecute(String result) {
            //未成功返回结果
            if (result == null) {
                //显示加载失败，隐藏加载进度 (stays busy: the page is asked again by the footer's retry, not by scrolling)
                loading.setVisibility(View.GONE);
                pg.setVisibility(View.GONE);
                loadfail.setVisibility(View.VISIBLE);
                moredataRefresh.setVisibility(View.VISIBLE);
            } else {
                // The lock is cleared only here, on a non-null result, so scrolling can request
                // the next page.
                flag_busy = false;
                try {
                    JSONArray json = new JSONArray(result);

                    if (json.length() < 20) { //当data返回个数小于20，隐藏footer转圈圈
                        loading.setVisibility(View.GONE);
                        pg.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < json.length(); i++) {

                        JSONObject item = json.getJSONObject(i);

                        //获取属性

                        int buyId = item.getInt("buyId");
                        String image = item.getString("image");
                        String title = item.getString("title");
                        String quantity = item.getString("quantity");
                        String time = item.getString("time");
                        String status = item.getString("status");

                        Buy oneBuy = new Buy();

                        oneBuy.setBuyId(buyId);
                        oneBuy.setImage(image);
                        oneBuy.setTitle(title);
                        oneBuy.setQuantity(quantity);
                        oneBuy.setTime(time);
                        oneBuy.setStatus(status);

                        dataList.add(oneBuy);

                    }

                    // dataList is the list the adapter was built with, so this passes the same
                    // list back; notifyDataSetChanged makes the new rows appear.
                    adapter.setDataList(dataList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A parse failure keeps the rows added before it. flag_busy has already been
                    // cleared.
                    e.printStackTrace();
                }

            }

        }
    }


    //采购信息修改成功后，返回刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == request_edit && resultCode == RESULT_OK) {

            //修改提示语和列表的状态
            showToast("提交成功，等待管理员审核");
            // The load panel covers the list again until the reload finishes.
            findViewById(R.id.layout_load).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_content).setVisibility(View.GONE);
            dataList.clear();
            adapter = null;
            // the list and its scroll listener let go of the emptied rows until the reload brings new ones
            setListAdapter(null);
            lv.setOnScrollListener(null);
            // Paging state goes back to what a fresh onCreate starts with.
            pageno = 1;
            visibleLastIndex = 0;
            flag_busy = false;
            // the footer was removed when the list ended: the reloaded list pages again
            if (lv.getFooterViewsCount() == 0) {
                lv.addFooterView(footer, null, false);
            }

            // Same first-page request as onCreate. dataTask builds a new adapter over the emptied
            // dataList.
            new dataTask().execute("http://app.bolt-market.example/user/myBuys?userId=" + userId);
        }
    }

    /**
     * Shows msg in the common_toast layout instead of the default toast view. The toast is built
     * on the application context.
     */
    private void showToast(String msg) {
        View view = getLayoutInflater().inflate(R.layout.common_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        TextView tv = (TextView) view.findViewById(R.id.TextViewInfo);
        tv.setText(msg);
        toast.show();
    }
}
