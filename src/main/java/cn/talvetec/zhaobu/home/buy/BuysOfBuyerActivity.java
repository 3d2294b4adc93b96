/*
 * Lists one buyer's purchase offers in a ListView, two offers per row, loading further pages as
 * the user scrolls. onCreate fetches the first page with dataTask, which builds the adapter and
 * only then registers the activity as scroll listener, so scroll callbacks always find an adapter.
 * Each later page comes from moreDataTask, is appended to dataList, and the whole pair list is
 * rebuilt and handed to the adapter. A footer view shows progress, failure and retry for later
 * pages, while the top-level load panel covers the first page.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.common.adapter.OtherBuysAdapter;
import cn.talvetec.zhaobu.common.bean.Offer;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuysOfBuyerActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Taken from the "param" extra, 0 when absent.
     */
    private int userId;
    /**
     * Used only to hide the footer's spinner and text when the first page has fewer items than
     * this.
     */
    private final int pageSize = 20;

    private OtherBuysAdapter adapter;
    /**
     * Every offer fetched so far, in arrival order; the pair rows are always rebuilt from the full
     * list.
     */
    private List<Offer> dataList = new ArrayList<>();

    /**
     * The page last requested; the first request has no currentPage and counts as page 1.
     */
    private int pageno = 1;

    private View footer;
    private ProgressBar footer_pg;
    private TextView footer_loadfail;
    private TextView footer_loading;
    private Button footer_retry;
    /**
     * Written by onScroll; because ListView places the footer right after the adapter's items,
     * this equals the adapter's count when the footer is the last visible position.
     */
    private int visibleLastIndex = 0;
    /**
     * Set when a further page is requested and cleared only when it arrives, so stopping on the
     * footer again while it loads, or after it failed (the footer's retry asks again), requests
     * nothing more.
     */
    private boolean flag_busy = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_buysofbuyer );
        ((TextView) findViewById( R.id.common_title )).setText( "他的采购" );

        // The footer is added before any adapter is set, which older Android versions require for
        // addFooterView.
        this.footer = getLayoutInflater().inflate( R.layout.list_moredata, null );
        ((ListView) findViewById( R.id.buys )).addFooterView( footer );
        footer_pg = (ProgressBar) footer.findViewById( R.id.moredata_pg );
        footer_loadfail = (TextView) footer.findViewById( R.id.moredata_loadfail );
        footer_loading = (TextView) footer.findViewById( R.id.moredata_loading );
        footer_retry = (Button) footer.findViewById( R.id.moredata_refresh );

        // The first page is requested without a currentPage parameter.
        this.userId = this.getIntent().getIntExtra( "param", 0 );
        String url = "http://app.textile-trade.example/buy/buysOfBuyer?userId=" + userId;
        dataTask task = new dataTask( this );
        task.execute( url );
    }

    /**
     * 重新加载
     */
    public void retry(View view) {
        // Reverses the failure views of dataTask and fetches the first page again.
        findViewById( R.id.loading ).setVisibility( View.VISIBLE );
        findViewById( R.id.loadfail ).setVisibility( View.GONE );
        findViewById( R.id.loadretry ).setVisibility( View.GONE );
        String url = "http://app.textile-trade.example/buy/buysOfBuyer?userId=" + userId;
        dataTask task = new dataTask( this );
        task.execute( url );
    }

    /**
     * 加载更多
     */
    public void moredataRetry(View view) {
        // Handler for the footer's retry button: it re-requests pageno, which was already
        // incremented, and flag_busy is still set from the failed attempt, so scrolling cannot
        // start a second request meanwhile.
        footer_loading.setVisibility( View.VISIBLE );
        footer_pg.setVisibility( View.VISIBLE );
        footer_loadfail.setVisibility( View.GONE );
        footer_retry.setVisibility( View.GONE );

        String url = "http://app.textile-trade.example/buy/buysOfBuyer?userId=" + userId + "&currentPage=" +
                pageno;
        moreDataTask task = new moreDataTask( this );
        task.execute( url );
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count = adapter.getCount();
        // A further page is considered only when scrolling stops with the last visible position
        // equal to the adapter's count, and no page is pending.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == count && !flag_busy) {
            // Assuming one adapter item per pair row: 20 offers make 10 rows and 10/10 = 1 equals
            // pageno 1, so page 2 is requested; after 40 offers, 20/10 = 2 equals pageno 2, giving
            // page 3. A short first page of 15 offers makes 8 rows and 8/10 = 0, so the else
            // branch runs.
            if (pageno == adapter.getCount() / 10) {
                // Set before the request starts so further idle events on the footer are ignored
                // until the page arrives.
                flag_busy = true;
                pageno++;
                String url = "http://app.textile-trade.example/buy/buysOfBuyer?userId=" + userId +
                        "&currentPage=" + pageno;
                moreDataTask task = new moreDataTask( this );
                task.execute( url );
            } else {
                ((ListView) findViewById( R.id.buys )).removeFooterView( footer );
                MyTool.showMsg( "已经没有数据了", this );
            }
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                   int totalItemCount) {
        // E.g. the first visible position 5 with 6 visible views gives 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Loads the first page; readJSONFeed's result is treated as a failure when null.
     */
    private class dataTask extends WeakAsyncTask<String, Void, String, Activity> {
        public dataTask(Activity activity) { super( activity ); }


        @Override protected String backgroundTask(Activity reference, String... params) {
            return JSONTool.readJSONFeed( params[0] );
        }

        @Override protected void uiTask(Activity reference, String result) {
            if (result == null) {
                findViewById( R.id.loading ).setVisibility( View.GONE );
                findViewById( R.id.loadfail ).setVisibility( View.VISIBLE );
                findViewById( R.id.loadretry ).setVisibility( View.VISIBLE );
                return;
            }
            findViewById( R.id.layout_load ).setVisibility( View.GONE );
            findViewById( R.id.layout_content ).setVisibility( View.VISIBLE );

            try {
                JSONArray buys = new JSONArray( result );
                // A short first page hides the footer's spinner and loading text but leaves the
                // footer in the list.
                if (buys.length() < pageSize) {
                    footer_pg.setVisibility( View.GONE );
                    footer_loading.setVisibility( View.GONE );
                }
                for (int i = 0; i < buys.length(); i++) {
                    JSONObject buy = buys.getJSONObject( i );
                    int offerId = buy.getInt( "offerId" );
                    String photo0 = buy.getString( "photo0" );
                    String title = buy.getString( "title" );

                    Offer offer = new Offer();
                    offer.setOfferId( offerId );
                    offer.setPhoto0( photo0 );
                    offer.setTitle( title );
                    dataList.add( offer );
                }
                List<HashMap<String, Offer>> data = new ArrayList<>();
                // Groups offers two at a time: e.g. 5 offers give rows {0,1}, {2,3} and {4}, where
                // the last row has no "right" entry.
                for (int i = 0; i < dataList.size(); i += 2) {
                    HashMap<String, Offer> map = new HashMap<>();
                    map.put( "left", dataList.get( i ) );
                    if ((i + 1) < dataList.size()) {
                        map.put( "right", dataList.get( i + 1 ) );
                    }
                    data.add( map );
                }
                // The scroll listener is set only after the adapter exists, because
                // onScrollStateChanged reads adapter.getCount().
                adapter = new OtherBuysAdapter( getLayoutInflater(), data, BuysOfBuyerActivity.this );
                ListView listView = (ListView) findViewById( R.id.buys );
                listView.setAdapter( adapter );
                listView.setOnScrollListener( BuysOfBuyerActivity.this );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads a later page and merges it into the existing adapter.
     */
    private class moreDataTask extends WeakAsyncTask<String, Void, String, Activity> {
        public moreDataTask(Activity activity) { super( activity ); }

        @Override protected String backgroundTask(Activity reference, String... params) {
            return JSONTool.readJSONFeed( params[0] );
        }

        @Override protected void uiTask(Activity reference, String result) {
            // On failure the footer shows its failure text and retry button; flag_busy stays true,
            // so only moredataRetry asks again.
            if (result == null) {
                footer_loading.setVisibility( View.GONE );
                footer_pg.setVisibility( View.GONE );
                footer_loadfail.setVisibility( View.VISIBLE );
                footer_retry.setVisibility( View.VISIBLE );
                return;
            }
            // Cleared only once a response arrives, which lets the next idle scroll on the footer
            // consider another page.
            flag_busy = false;

            try {
                JSONArray buys = new JSONArray( result );
                for (int i = 0; i < buys.length(); i++) {
                    JSONObject buy = buys.getJSONObject( i );
                    int offerId = buy.getInt( "offerId" );
                    String photo0 = buy.getString( "photo0" );
                    String title = buy.getString( "title" );

                    Offer offer = new Offer();
                    offer.setOfferId( offerId );
                    offer.setPhoto0( photo0 );
                    offer.setTitle( title );
                    dataList.add( offer );
                }
                List<HashMap<String, Offer>> data = new ArrayList<>();
                // The pairs are rebuilt over all offers, so an odd last offer from an earlier page
                // now pairs with the first offer of the new one.
                for (int i = 0; i < dataList.size(); i += 2) {
                    HashMap<String, Offer> map = new HashMap<>();
                    map.put( "left", dataList.get( i ) );
                    if ((i + 1) < dataList.size()) {
                        map.put( "right", dataList.get( i + 1 ) );
                    }
                    data.add( map );
                }

                // The same adapter gets the rebuilt list, and notifyDataSetChanged redraws the
                // rows.
                adapter.setDataList( data );
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
