/*
 * Lists the signed-in user's quotes in pages, with endless scrolling. The first page fills
 * dataList and creates the adapter and the scroll and click listeners. After that, each idle
 * scroll that reaches the footer either requests the next page or, when the last page came back
 * short, removes the footer and shows a toast. Pages are taken to hold 20 rows. pageno records the
 * last page asked for, and flag_busy keeps a second load from starting while one is pending or has
 * failed. Tapping a row opens QuoteDetailActivity with that row's quote id.
 */
package cn.talvetec.zhaobu.mine;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.bean.Quote;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.adapter.QuoteListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotesActivity extends ListActivity implements OnScrollListener {

	private ListView lv;
	private View footer;
	private TextView loading;
	private TextView loadfail;
	private ProgressBar pg;
	private Button moredataRefresh;
	private QuoteListAdapter adapter;
	/**
	 * This one list is shared by every adapter instance and by both tasks; new pages are appended
	 * to it.
	 */
	private List dataList = new ArrayList();
	private int userId;
	/**
	 * The first request sends no pageno and counts as page 1; the number goes up before each
	 * further page is requested.
	 */
	private int pageno = 1;
	/**
	 * Written by onScroll and read by onScrollStateChanged; it counts list positions, and the
	 * footer has a position too.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set when a further page is requested, and cleared only when that request returns a non-null
	 * reply.
	 */
	private boolean flag_busy = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquotes);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.quotes_common_title);
		
		userId = MyTool.getAccount().getUserId();
		
		// The footer holds the progress bar, the loading and failure texts and the retry button
		// for further pages; its views are looked up inside the footer, not in the activity.
		footer = getLayoutInflater().inflate(R.layout.list_moredata, null);
		lv = getListView();
		lv.addFooterView(footer);
		pg = (ProgressBar) footer.findViewById(R.id.moredata_pg);
		loadfail = (TextView) footer.findViewById(R.id.moredata_loadfail);
		loading = (TextView) footer.findViewById(R.id.moredata_loading);
		moredataRefresh = (Button) footer.findViewById(R.id.moredata_refresh);
		
		new dataTask().execute("http://app.fabric-market.example/user/quotes?userId=" + userId);
	}
	
	/* 加载失败重试 */
	public void retry(View v) {
		// Uses the activity's full-screen loading views, not the footer's, since this retries the
		// first page.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.loadfail).setVisibility(View.GONE);
		findViewById(R.id.loadretry).setVisibility(View.GONE);
		
		new dataTask().execute("http://app.fabric-market.example/user/quotes?userId=" + userId);
	}
	
	/* 加载更多数据重试 */
	public void moredataRetry(View v) {
		// Sends the same pageno again, because it was already raised when the failed request went
		// out; flag_busy is still true from that attempt.
		loading.setVisibility(View.VISIBLE);
		pg.setVisibility(View.VISIBLE);
		loadfail.setVisibility(View.GONE);
		moredataRefresh.setVisibility(View.GONE);
		
		new loadMoreDataTask().execute("http://app.fabric-market.example/user/quotes?userId=" + userId + "&pageno=" + pageno);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling marks the adapter busy; any other state clears it and redraws the rows.
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			adapter.setBusy(true);
		} else {
			adapter.setBusy(false);
			adapter.notifyDataSetChanged();
		}
		
		// The load fires when the last visible position equals the adapter count. For example,
		// with a count of 20, showing 9 rows from position 12 gives 12+9-1=20.
		int itemsLastIndex = adapter.getCount(); //数据集最后一项的索引
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex && !flag_busy) {
			flag_busy = true;
			// Integer division checks that every page so far was full. After page 1 returns 20
			// rows, 20/20=1 equals pageno, so page 2 is requested. After 13 rows, 13/20=0, so the
			// footer goes. flag_busy then stays true, which blocks any later load or toast.
			if (pageno == adapter.getCount() / 20) {
				pageno++;
				new loadMoreDataTask().execute("http://app.fabric-market.example/user/quotes?userId=" + userId + "&pageno=" + pageno);
			} else {
				lv.removeFooterView(footer);
				showToast("已经没有数据了");
			}
		}
	}
	
	/**
	 * Only records the last visible position; for example, showing 8 rows from position 5 gives
	 * 12.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//计算最后可见条目的索引
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	/* 显示Toast提示信息 */
	private void showToast(String msg) {
		// The toast uses a custom layout inflated with no parent, and it shows the message in that
		// layout's TextViewInfo.
		View layout = getLayoutInflater().inflate(R.layout.common_toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);
		TextView tv = (TextView) layout.findViewById(R.id.TextViewInfo);
		tv.setText(msg);
		toast.show();
	}
	
	public void goBack(View v) {
		finish();
	}
	
	private class dataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
				findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
				return;
			}
			findViewById(R.id.layout_load).setVisibility(View.GONE);
			findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			
			try {
				JSONArray jsonArray = new JSONArray(result);

				int len = jsonArray.length();
				
				// A first page with fewer than 20 rows hides the footer's progress and loading
				// text, but the footer itself stays.
				if (len < 20) {
					loading.setVisibility(View.GONE);
					pg.setVisibility(View.GONE);
				}
				
				lv.setVisibility(View.VISIBLE);
				
				// An empty array creates no adapter and sets no listeners, so scrolling can never
				// ask for more pages.
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int quoteId = jsonObject.getInt("quoteId");
					String image = jsonObject.getString("image");
					String title = jsonObject.getString("title");
					String sender = jsonObject.getString("sender");
					String time = jsonObject.getString("time");
					
					Quote quote = new Quote();
					quote.setQuoteId(quoteId);
					quote.setImage(image);
					quote.setTitle(title);
					quote.setSender(sender);
					quote.setTime(time);
					
					dataList.add(quote);
					// Each row replaces the adapter with a new one over the same dataList; the one
					// made for the last row stays.
					adapter = new QuoteListAdapter(getLayoutInflater(), dataList);
					setListAdapter(adapter);
					lv.setOnScrollListener(QuotesActivity.this);
					lv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Intent intent = new Intent(QuotesActivity.this, QuoteDetailActivity.class);
							// The id is parsed from the row's hidden quoteId text view; text that
							// is not a number throws NumberFormatException. The detail screen
							// reads it as "param".
							intent.putExtra("param", Integer.parseInt(((TextView) v.findViewById(R.id.quoteId)).getText().toString()));
							startActivity(intent);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class loadMoreDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				// stays busy: the page is asked again by the footer's retry, not by scrolling
				loading.setVisibility(View.GONE);
				pg.setVisibility(View.GONE);
				loadfail.setVisibility(View.VISIBLE);
				moredataRefresh.setVisibility(View.VISIBLE);
				return;
			}
			// Cleared before parsing, so a reply that fails to parse still lets the next scroll
			// try again.
			flag_busy = false;
			
			try {
				JSONArray jsonArray = new JSONArray(result);
				
				int len = jsonArray.length();
				
				if (len < 20) {
					loading.setVisibility(View.GONE);
					pg.setVisibility(View.GONE);
				}
				
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					int quoteId = jsonObject.getInt("quoteId");
					String image = jsonObject.getString("image");
					String title = jsonObject.getString("title");
					String sender = jsonObject.getString("sender");
					String time = jsonObject.getString("time");
					
					Quote quote = new Quote();
					quote.setQuoteId(quoteId);
					quote.setImage(image);
					quote.setTitle(title);
					quote.setSender(sender);
					quote.setTime(time);
					
					dataList.add(quote);
				}
				
				// The rows are appended to the shared list and the existing adapter is refreshed;
				// here any exception is caught, not only JSONException.
				adapter.setDataList(dataList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
