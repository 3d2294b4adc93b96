/*
 * Shows the quotes received for one offer as a paged list. onCreate requests the first page
 * through dataTask; a null reply shows a retry panel that repeats the same request. dataTask turns
 * each JSON object into a CommonModel in dataList, attaches QuotesAdapter, and wires row clicks to
 * MyTool.goShop, scrolling to paging and the nav button to sharing. The scroll listener and
 * loadMoreDataTask share pageno, flag_busy, visibleLastIndex and footer to request the next page
 * when the user stops at the bottom, and new rows are appended to the same dataList.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.common.adapter.QuotesAdapter;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价列表
 */
public class QuotesActivity extends BaseActivity {
	/**
	 * Backing list for the adapter, filled by both tasks; rows are only ever appended to it in
	 * this file.
	 */
	private List<CommonModel> dataList = new ArrayList<>();
	private QuotesAdapter adapter;
	/**
	 * Last visible data position, computed in onScroll and compared with the adapter count to
	 * detect the bottom of the list.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Inflated only when the first page comes back full; showFooterView and hideFooterView attach
	 * or detach it later.
	 */
	private View footer;
	/**
	 * Set when a page load is triggered and cleared when loadMoreDataTask finishes, so repeated
	 * idle events do not start overlapping requests.
	 */
	private boolean flag_busy = false;
	
	/**
	 * pageno counts loaded pages, starting at 1; offerId comes from the "offerId" extra and
	 * defaults to 0.
	 */
	private int offerId, pageno = 1;
	/**
	 * A page of exactly 20 rows means more rows may follow.
	 */
	private final int pageSize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotes);

		TextView title = (TextView) findViewById(R.id.nav_title);
		title.setText("收到报价");
		Button back=(Button)findViewById(R.id.nav_left);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuotesActivity.this.finish();
			}
		});
		
		// Its click listener is set only after a first page with at least one row has loaded.
		Button share=(Button)findViewById(R.id.nav_right);
		share.setText("分享");

		offerId =this.getIntent().getIntExtra("offerId",0 );

		// The first request sends no page number; later pages add paramInt2.
		String url = "http://app.tradeapp.example/front/quotes?paramInt1=" + offerId;
		dataTask task = new dataTask(this);
		task.execute(url);
		
		// Retry swaps the failure panel back to the loading panel and repeats the first-page
		// request.
		findViewById(R.id.loadretry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				findViewById(R.id.loadfail).setVisibility(View.GONE);
				String url = "http://app.tradeapp.example/front/quotes?paramInt1=" + offerId;
				dataTask task = new dataTask(QuotesActivity.this);
				task.execute(url);
			}
		});
	}
	
	/**
	 * Filled by the share button's click listener just before doShare reads it; a missing key
	 * yields null.
	 */
	Map<String, String> shareMap=new HashMap<>();
	
	public void doShare(){
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);// 直接分享

		oks.setTitle(shareMap.get("title"));// 分享标题
		oks.setImageUrl(shareMap.get("image"));
		oks.setText(shareMap.get("text"));// 分享文本
		oks.setUrl(shareMap.get("url"));
		oks.setTitleUrl(shareMap.get("url"));// 标题的超链接
		oks.setSite(getString(R.string.app_name));
		oks.show(QuotesActivity.this);
	}

	private class dataTask extends WeakAsyncTask<String, Void, String, Activity> {
		public dataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String backgroundTask(Activity activity, String... url) {
			return JSONTool.readJSONFeed(url[0]);
		}

		@Override
		protected void uiTask(Activity activity,String result) {
			// A null reply leaves the loading layout up and switches it to the failure panel with
			// the retry button.
			if (result == null) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_load).setVisibility(View.GONE);
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
				try {
					// The reply must be a top-level JSON array. An empty array skips everything
					// below, so the list gets no adapter and the share button gets no listener.
					JSONArray jsonArray = new JSONArray(result);
					final ListView listView = (ListView) findViewById(R.id.listView);
					listView.setEmptyView(findViewById(R.id.emptyView));
					if (jsonArray.length() > 0) {
						// A footer is added only for a full page: 20 rows adds it, while 13 rows
						// means this was the last page.
						if (jsonArray.length() == pageSize) {
							LayoutInflater inflater = getLayoutInflater();
							footer = inflater.inflate(R.layout.list_more_loading,null);
							listView.addFooterView(footer);
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							String paramStr1 = jsonObj.getString("paramStr1");
							String paramStr2 = jsonObj.getString("paramStr2");
							String paramStr3 = jsonObj.getString("paramStr3");
							String paramStr4 = jsonObj.getString("paramStr4");
							String paramStr5 = jsonObj.getString("paramStr5");
							String paramStr6 = jsonObj.getString("paramStr6");

							String paramStr7 = jsonObj.getString("paramStr7");
							String paramStr8 = jsonObj.getString("paramStr8");
							String paramStr9 = jsonObj.getString("paramStr9");
							// paramStr10 is filled from the key "paramStr11". Any missing key
							// throws and aborts the loop, which also skips the adapter and
							// listener setup below.
							String paramStr10 = jsonObj.getString("paramStr11");

							int paramInt1 = jsonObj.getInt("paramInt1");
							int paramInt2 = jsonObj.getInt("paramInt2");
							int paramInt3 = jsonObj.getInt("paramInt3");
							String comType1Id = jsonObj.getString("type1Id");

							CommonModel model = new CommonModel();
							model.setParamStr1(paramStr1);
							model.setParamStr2(paramStr2);
							model.setParamStr3(paramStr3);
							model.setParamStr4(paramStr4);
							model.setParamStr5(paramStr5);
							model.setParamStr6(paramStr6);

							model.setParamStr7(paramStr7);
							model.setParamStr8(paramStr8);
							model.setParamStr9(paramStr9);
							model.setParamStr10(paramStr10);

							model.setParamInt1(paramInt1);
							model.setParamInt2(paramInt2);
							model.setParamInt3(paramInt3);
							model.setComType1Id(comType1Id);
							dataList.add(model);
						}

						// The adapter is built over the same dataList instance that
						// loadMoreDataTask appends to.
						adapter = new QuotesAdapter(getLayoutInflater(),dataList, QuotesActivity.this);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// the loading footer sits at position dataList.size()
								if (position >= dataList.size()) {
									return;
								}
								// Maps paramInt3 to comId, paramInt1 to companyId, paramInt2 to
								// userId and paramStr1 to the company name for the shop screen.
								CommonModel model = dataList.get(position);
								int comId = model.getParamInt3();
								int companyId = model.getParamInt1();
								int userId = model.getParamInt2();
								String comName = model.getParamStr1();
								String comType1Id = model.getComType1Id();
								cn.talvetec.zhaobu.a.global.util.MyTool.goShop(QuotesActivity.this, comType1Id, comId,companyId, userId, comName);
							}
						});
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {
									@Override
									public void onScrollStateChanged(AbsListView view,int scrollState) {
										// A fling marks the adapter busy; any other state clears
										// the flag and calls notifyDataSetChanged to rebind the
										// visible rows.
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
											adapter.setBusy(true);
										} else {
											adapter.setBusy(false);
											adapter.notifyDataSetChanged();
										}

										int count = adapter.getCount();
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
												&& visibleLastIndex == count
												&& !flag_busy) {
											flag_busy = true;

											// The next page loads only while the count is exactly
											// pageno full pages. With pageno 1 and 20 rows, 20/20
											// = 1, so page 2 is requested. With 33 rows after page
											// 2, 33/20 = 1 ≠ 2, so the footer is removed and "no
											// more data" is shown. flag_busy is not reset in that
											// branch, so later idle events at the bottom do
											// nothing.
											if (pageno ==adapter.getCount()/ pageSize) {
												showFooterView(footer);
												// Incremented before the URL is built so the request
												// carries the new page; loadMoreDataTask rolls it
												// back on failure.
												pageno++;
												String head = "http://app.tradeapp.example/front/quotes?";
												String url = head + "paramInt1=" + offerId + "&paramInt2="+ pageno;
												loadMoreDataTask task = new loadMoreDataTask(QuotesActivity.this);
												task.execute(url);
											} else {
												hideFooterView(footer);
												MyTool.showMsg("已经没有数据了",QuotesActivity.this);
											}
										}
									}
									
									@Override
									public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
										// When the footer is attached it is the last visible
										// position, so 1 is subtracted to count only data rows.
										if (listView.getFooterViewsCount() == 1) {
											visibleLastIndex = firstVisibleItem+ visibleItemCount - 1;
										} else {
											visibleLastIndex = firstVisibleItem+ visibleItemCount;
										}
									}
								});
						
						// The count is fixed from the first page when this string is built; later
						// pages do not change the shared text.
						final String share_text="共有 "+dataList.size()+" 人报价";
						findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url="http://m.tradeapp.example/quotes?offerId="+offerId;
								shareMap.put("title", "查看报价");
								shareMap.put("text", share_text);
								shareMap.put("image", "http://app.tradeapp.example/images/common/share_quotes.png");
								shareMap.put("url", url);
								doShare();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the footer only when one is attached.
	 */
	private void hideFooterView(View view) {
		ListView listView = (ListView) findViewById(R.id.listView);
		if (listView.getFooterViewsCount() == 1) {
			listView.removeFooterView(view);
		}
	}

	// 动态添加footerView
	private void showFooterView(View view) {
		ListView listView = (ListView) findViewById(R.id.listView);
		// Adds the footer only when none is attached, so it never appears twice.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(view);
		}
	}
	
	
	private class loadMoreDataTask extends WeakAsyncTask<String, Void, String, Activity> {
		public loadMoreDataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String backgroundTask(Activity activity,String... url) {
			return JSONTool.readJSONFeed(url[0]);
		}

		@Override
		protected void uiTask(Activity activity,String result) {
			// Cleared before anything else so that the next load can start after either a success
			// or a failure.
			flag_busy = false;
			if (result == null) {
				// Rolling pageno back makes the next scroll to the bottom request the same page
				// again.
				pageno--;
				hideFooterView(footer);
				MyTool.showMsg("网络连接失败", QuotesActivity.this);
			} else {
				try {
					// Rows are parsed exactly as on the first page; if a row fails, rows parsed
					// before it stay in dataList.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String paramStr1 = jsonObj.getString("paramStr1");
						String paramStr2 = jsonObj.getString("paramStr2");
						String paramStr3 = jsonObj.getString("paramStr3");
						String paramStr4 = jsonObj.getString("paramStr4");
						String paramStr5 = jsonObj.getString("paramStr5");
						String paramStr6 = jsonObj.getString("paramStr6");
						
						String paramStr7 = jsonObj.getString("paramStr7");
						String paramStr8 = jsonObj.getString("paramStr8");
						String paramStr9 = jsonObj.getString("paramStr9");
						String paramStr10 = jsonObj.getString("paramStr11");
						
						int paramInt1 = jsonObj.getInt("paramInt1");
						int paramInt2 = jsonObj.getInt("paramInt2");
						int paramInt3 = jsonObj.getInt("paramInt3");
						String comType1Id = jsonObj.getString("type1Id");

						CommonModel model = new CommonModel();
						model.setParamStr1(paramStr1);
						model.setParamStr2(paramStr2);
						model.setParamStr3(paramStr3);
						model.setParamStr4(paramStr4);
						model.setParamStr5(paramStr5);
						model.setParamStr6(paramStr6);
						
						model.setParamStr7(paramStr7);
						model.setParamStr8(paramStr8);
						model.setParamStr9(paramStr9);
						model.setParamStr10(paramStr10);
						
						model.setParamInt1(paramInt1);
						model.setParamInt2(paramInt2);
						model.setParamInt3(paramInt3);
						model.setComType1Id(comType1Id);
						dataList.add(model);
					}

					// Passes the same list back to the adapter and then refreshes it so the
					// appended rows appear.
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
