/*
 * Shows the quotes received for one offer in a paged list, with a loading panel, a retry button
 * and an empty view. onCreate reads the offer id from the launching intent and starts dataTask,
 * which fetches the first page, fills dataList, builds a MyQuotesAdapter over that same list and
 * wires item clicks and scrolling. Scrolling to the last row while the list is idle starts
 * loadMoreDataTask for the next page, which appends to dataList and has the adapter grow its image
 * cache and redraw. The scroll listener and the load-more task share pageno, flag_busy and
 * visibleLastIndex, and the footer is attached only when the first page is full.
 */
package cn.talvetec.zhaobu.mine.quote;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuotesActivity extends BaseActivity {

	/**
	 * Read from the launching intent, defaulting to 0 when the extra is absent, and sent as
	 * paramInt1 on every request.
	 */
	private int offerId;
	/**
	 * The adapter is given this same list reference, so rows either task appends here appear once
	 * the adapter is notified.
	 */
	private List<CommonModel> dataList = new ArrayList<>();
	private MyQuotesAdapter adapter;
	/**
	 * Inflated only when the first page holds exactly pageSize rows and null otherwise; a short
	 * first page makes count / pageSize smaller than pageno, so the scroll listener never reaches
	 * showFooterView with it null.
	 */
	private View footer;
	/**
	 * Set by onScroll to the number of data rows up to the last visible one; it equals the
	 * adapter's count when the bottom is reached.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Set when a load-more request starts and cleared only in loadMoreDataTask.onPostExecute, so a
	 * second idle event at the bottom starts nothing while a request is running.
	 */
	private boolean flag_busy = false;
	/**
	 * Number of the last page requested; the first request sends no page parameter and counts as
	 * page 1. It goes up before each load-more request and back down if that request fails.
	 */
	private int pageno = 1;
	/**
	 * Only a full page can be followed by another; fewer rows mean the data has ended.
	 */
	private final int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotes);

		((TextView) findViewById(R.id.nav_title)).setText("查看报价");

		final Button left = ((Button) findViewById(R.id.nav_left));
		left.setText("返回");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		offerId = intent.getIntExtra("offerId", 0);
		String url = "http://app.fabric-market.example/manage/myQuotes?paramInt1=" + offerId;
		new dataTask().execute(url);

		// Retry swaps the failure panel back to the loading indicator and repeats the first-page
		// request; dataTask's failure branch reverses the swap.
		findViewById(R.id.loadretry).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				findViewById(R.id.loadfail).setVisibility(View.GONE);
				new dataTask().execute("http://app.fabric-market.example/manage/myQuotes?paramInt1=" + offerId);
			}
		});
	}

	/**
	 * Removes only when exactly one footer is attached, so a repeat call, or a call when none was
	 * ever added, does nothing.
	 */
	private void hideFooterView(View footer) {
		ListView lv = (ListView) findViewById(R.id.listView);
		if (lv.getFooterViewsCount() == 1) {
			lv.removeFooterView(footer);
		}
	}

	/**
	 * Adds the footer as non-selectable and only when none is attached, so repeated calls never
	 * stack footers.
	 */
	private void showFooterView(View footer) {
		ListView lv = (ListView) findViewById(R.id.listView);
		if (lv.getFooterViewsCount() == 0) {
			lv.addFooterView(footer, null, false);
		}
	}

	/**
	 * Loads the first page: doInBackground returns the raw text from JSONTool.readJSONFeed, and
	 * onPostExecute, on the UI thread, treats null as a network failure.
	 */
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
			} else {
				// Any non-null reply hides the loading panel, even one that then fails to parse; a
				// JSONException only prints its stack trace.
				findViewById(R.id.layout_load).setVisibility(View.GONE);
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
				try {
					JSONArray rootArray = new JSONArray(result);
					ListView lv = (ListView) findViewById(R.id.listView);
					// When the reply holds zero rows no adapter is set, so the list shows this
					// empty view.
					lv.setEmptyView(findViewById(R.id.emptyView));
					if (rootArray.length() > 0) {

						// A full first page may have a successor, so only then is the footer
						// inflated and attached.
						if (rootArray.length() == pageSize) {
							footer = getLayoutInflater().inflate(R.layout.list_more_loading, null);
							lv.addFooterView(footer, null, false);
						}

						for (int i = 0; i < rootArray.length(); i++) {
							JSONObject row = rootArray.getJSONObject(i);

							String comName = row.getString("paramStr1");
							String samplePath_o = row.getString("paramStr2");
							String samplePath_s = row.getString("paramStr3");
							String samplePath_b = row.getString("paramStr4");
							String detail = row.getString("paramStr5");
							String contact = row.getString("paramStr6");
							String phone = row.getString("paramStr7");
							String price = row.getString("paramStr8");
							String stock = row.getString("paramStr9");
							String invoice = row.getString("paramStr11");

							int userId = row.getInt("paramInt1");
							int comId = row.getInt("paramInt2");
							int shopType = row.getInt("paramInt3");

							String type1Id = row.getString("type1Id");

							CommonModel cm = new CommonModel();
							cm.setParamStr1(comName);
							cm.setParamStr2(samplePath_o);
							cm.setParamStr3(samplePath_s);
							cm.setParamStr4(samplePath_b);
							cm.setParamStr5(detail);
							cm.setParamStr6(contact);
							cm.setParamStr7(phone);
							cm.setParamStr8(price);
							cm.setParamStr9(stock);
							// The invoice text arrives under paramStr11 but goes into the model's
							// paramStr10, which is the field the adapter reads.
							cm.setParamStr10(invoice);
							cm.setParamInt1(userId);
							cm.setParamInt2(comId);
							cm.setParamInt3(shopType);
							cm.setComType1Id(type1Id);

							dataList.add(cm);

						}
						// The adapter sizes its bitmap cache from dataList here; later growth goes
						// through setDataList.
						adapter = new MyQuotesAdapter(getLayoutInflater(), dataList, MyQuotesActivity.this);
						lv.setAdapter(adapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The footer was added as non-selectable, so a click position is a
								// direct index into dataList.
								CommonModel cm = dataList.get(position);
								int shopType = cm.getParamInt3();
								int userId = cm.getParamInt1();
								int comId = cm.getParamInt2();
								String shopName = cm.getParamStr1();
								String comType1Id = cm.getComType1Id();
								cn.talvetec.zhaobu.a.global.util.MyTool.goShop(MyQuotesActivity.this, comType1Id, shopType, userId, comId, shopName);
							}
						});
						lv.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView absListView, int scrollState) {
								// During a fling the adapter starts no image downloads; on any
								// other state the flag is cleared and the list redrawn so the
								// visible rows start theirs.
								if (scrollState == SCROLL_STATE_FLING) {
									adapter.setBusy(true);
								} else {
									adapter.setBusy(false);
									adapter.notifyDataSetChanged();
								}

								int count = adapter.getCount();
								if (scrollState == SCROLL_STATE_IDLE) {
									// The bottom is reached when visibleLastIndex equals the row
									// count; for example, 20 rows with the footer showing and
									// first 14, visible 7 gives 14 + 7 − 1 = 20.
									if (visibleLastIndex == count && !flag_busy) {
										flag_busy = true;
										// pageno equals count / pageSize only while every page so
										// far came back full: with 40 rows after page 2, 40 / 20 =
										// 2 matches and page 3 is requested; with 33 rows, 33 / 20
										// = 1 differs, so the footer is removed and the
										// end-of-data message shown.
										if (pageno == (adapter.getCount() / pageSize)) {
											showFooterView(footer);
											pageno++;
											String url = "http://app.fabric-market.example/manage/myQuotes?paramInt1=" + offerId + "&paramInt2=" + pageno;
											new loadMoreDataTask().execute(url);
										} else {
											hideFooterView(footer);
											MyTool.showMsg("已经没有数据了", MyQuotesActivity.this);
										}
									}
								}
							}

							@Override
							public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								// While the footer is attached, visibleItemCount includes it, so
								// one is subtracted to count data rows only.
								if (lv.getFooterViewsCount() == 1) {
									visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
								} else {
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

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first, so a failed or empty page still lets the next scroll to the bottom
			// try again.
			flag_busy = false;
			if (result == null) {
				// Undoes the increment so the next attempt requests the same page again.
				pageno--;
				hideFooterView(footer);
				MyTool.showMsg("网络连接失败", MyQuotesActivity.this);
				return;
			}
			try {
				JSONArray rootArray = new JSONArray(result);
				for (int i = 0; i < rootArray.length(); i++) {
					JSONObject row = rootArray.getJSONObject(i);
					String comName = row.getString("paramStr1");
					String samplePath_o = row.getString("paramStr2");
					String samplePath_s = row.getString("paramStr3");
					String samplePath_b = row.getString("paramStr4");
					String detail = row.getString("paramStr5");
					String contact = row.getString("paramStr6");
					String phone = row.getString("paramStr7");
					String price = row.getString("paramStr8");
					String stock = row.getString("paramStr9");
					String invoice = row.getString("paramStr11");

					int userId = row.getInt("paramInt1");
					int comId = row.getInt("paramInt2");
					int shopType = row.getInt("paramInt3");

					String type1Id = row.getString("type1Id");

					CommonModel cm = new CommonModel();
					cm.setParamStr1(comName);
					cm.setParamStr2(samplePath_o);
					cm.setParamStr3(samplePath_s);
					cm.setParamStr4(samplePath_b);
					cm.setParamStr5(detail);
					cm.setParamStr6(contact);
					cm.setParamStr7(phone);
					cm.setParamStr8(price);
					cm.setParamStr9(stock);
					cm.setParamStr10(invoice);
					cm.setParamInt1(userId);
					cm.setParamInt2(comId);
					cm.setParamInt3(shopType);
					cm.setComType1Id(type1Id);

					dataList.add(cm);
				}
				// The list passed is the one the adapter already holds; the call still matters
				// because it grows the bitmap cache to the new row count before the redraw reaches
				// the new positions.
				adapter.setDataList(dataList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
