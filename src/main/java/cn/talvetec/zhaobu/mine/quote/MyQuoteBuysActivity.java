/*
 * Shows the signed-in user's quoted purchase requests as a paged list, fetching JSON from the
 * server and turning each row into a CommonModel. onCreate starts dataTask for the first page, and
 * its result builds the adapter and the item click and scroll listeners. When the list comes to
 * rest scrolled to the bottom, the scroll listener starts loadMoreDataTask for the next page,
 * which appends to the same dataList the adapter holds. pageno, flag_busy, footer and
 * visibleLastIndex are shared by the listeners and both tasks, all on the main thread apart from
 * the downloads.
 */
package cn.talvetec.zhaobu.mine.quote;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.model.CommonModel;
import cn.talvetec.zhaobu.home.buy.BuyDetailActivity;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuoteBuysActivity extends BaseActivity {
	/**
	 * The adapter holds this same list object, so rows appended by loadMoreDataTask appear after
	 * notifyDataSetChanged.
	 */
	private List<CommonModel> dataList = new ArrayList<CommonModel>();
	private MyQuoteBuysAdapter adapter;
	/**
	 * Set in onScroll without counting the footer, and compared with the adapter count to detect
	 * the bottom of the list.
	 */
	private int visibleLastIndex = 0;// 最后的可视化条目
	/**
	 * Inflated only when the first page is full; hideFooterView and showFooterView remove and
	 * re-add this same view.
	 */
	private View footer;
	private int userId;
	/**
	 * Set when a bottom-of-list check starts and cleared when loadMoreDataTask finishes.
	 */
	private boolean flag_busy = false;// 后台线程没有结束时，不要再启动
	/**
	 * Last page requested; page 1 is fetched by the URL without paramInt2.
	 */
	private int pageno = 1;
	private final int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquotebuys);
		
		TextView title = (TextView)findViewById(R.id.nav_title);
		title.setText("报价管理");
		
		Button nav_left = (Button)findViewById(R.id.nav_left);
		nav_left.setText("返回");
		nav_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		userId = MyTool.getAccount().getUserId();
		String url = "http://app.fabric-market.example/manage/myQuoteBuys?paramInt1=" + userId;
		// The loading layout stays visible until onPostExecute replaces it.
		new dataTask().execute(url);
		// After a failed first fetch, the retry button brings back the loading indicator and
		// repeats the same request.
		findViewById(R.id.loadretry).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				findViewById(R.id.loadfail).setVisibility(View.GONE);
				String url = "http://app.fabric-market.example/manage/myQuoteBuys?paramInt1=" + userId;
				new dataTask().execute(url);
			}
		});
	}
	/**
	 * Loads the first page; a null result shows the failure view, anything else swaps the loading
	 * layout for the content layout before parsing.
	 */
	private class dataTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if(null==result){
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.layout_load).setVisibility(View.GONE);
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
				
				try {
					JSONArray jsonArray = new JSONArray(result);
					ListView listView = (ListView)findViewById(R.id.listView);
					listView.setEmptyView(findViewById(R.id.emptyView));
					// An empty array leaves the list without an adapter, so the empty view set
					// just above is what appears.
					if(jsonArray.length() > 0) {
						// 如果条数==pageSize，添加脚页
						if (jsonArray.length() == pageSize) {
							LayoutInflater inflater = getLayoutInflater();
							footer = inflater.inflate(R.layout.list_more_loading, null);
							listView.addFooterView(footer, null, false);// 添加底部视图 必须在setAdapter前
						}
						// Fields go into the generic CommonModel slots: photo, title, quantity,
						// time and status as strings, offer id and quoter count as ints; the
						// adapter reads them back from the same slots.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject row = jsonArray.getJSONObject(i);
							int offerId = row.getInt("offerId");
							// 获取其他属性...
							String photo0 = row.getString("photo0");
							String title = row.getString("title");
							String quantity = row.getString("quantity");
							String time = row.getString("time");
							String status = row.getString("status");
							int quoterCount = row.getInt("quoterCount");
							
							CommonModel model = new CommonModel();
							model.setParamStr1(photo0);
							model.setParamStr2(title);
							model.setParamStr3(quantity);
							model.setParamStr4(time);
							model.setParamStr5(status);
							model.setParamInt1(offerId);
							model.setParamInt2(quoterCount);
							dataList.add(model);
						}
						adapter = new MyQuoteBuysAdapter(getLayoutInflater(), dataList, MyQuoteBuysActivity.this);
						listView.setAdapter(adapter);
						// 监听OnItemClick事件
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The footer is added as not selectable, so positions reaching
								// here map directly to dataList indexes.
								CommonModel model = dataList.get(position);
								Intent intent = new Intent(MyQuoteBuysActivity.this, BuyDetailActivity.class);
								// The detail screen receives the offer id under the key "param".
								intent.putExtra( "param", model.getParamInt1());
								startActivity(intent);
							}
						});

						// 监听滚动事件
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								if (scrollState == SCROLL_STATE_FLING) {
									// 滑动时屏蔽图片加载
									adapter.setBusy(true);
								} else {
									// Clearing the flag and re-binding the visible rows lets
									// getView start downloads for images skipped during the fling.
									adapter.setBusy(false);
									adapter.notifyDataSetChanged();
								}
								// Counts data rows only, never the footer.
								int itemsLastIndex = adapter.getCount();// 数据集条数
								if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
										&& visibleLastIndex == itemsLastIndex) {// 滚动到最底部，开始加载更多
									if (flag_busy) return;// 后台线程没有结束时，不要再启动
									flag_busy = true;
									// 条数/pageSize==当前页码，还有数据（显示脚页，页码+1）
									if (pageno == adapter.getCount() / pageSize) {
										// Reached when the row count divided by pageSize (integer
										// division) equals pageno: with 20 rows, 20/20 = 1 matches
										// page 1, so page 2 is requested. A first page of 15 rows
										// gives 0 and goes to the else branch.
										showFooterView(footer);
										pageno++;
										String url = "http://app.fabric-market.example/manage/myQuoteBuys?paramInt1=" + userId + "&paramInt2=" + pageno;
										new loadMoreDataTask().execute(url);
									} else {//没有数据
										// With 27 rows after page 2, 27/20 = 1 differs from pageno
										// 2, so the footer is removed and the user is told no data
										// remains.
										hideFooterView(footer);
										cn.talvetec.zhaobu.util.MyTool.showMsg("已经没有数据了", MyQuoteBuysActivity.this);
									}
								}
							}
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								// With 20 rows plus footer, first visible 12 and 9 visible gives
								// 12 + 9 - 1 = 20, matching the row count only once the footer
								// itself is on screen.
								if(listView.getFooterViewsCount()==1){//如果有脚页，最后的可视化条目要多减1
									visibleLastIndex = firstVisibleItem + visibleItemCount - 1; 
								}else{
									// Without a footer the sum is one past the last visible index,
									// so it equals the row count once the last row is on screen.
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
	/**
	 * Fetches a later page and appends it; clearing flag_busy first lets the next bottom scroll
	 * start another request.
	 */
	private class loadMoreDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			flag_busy = false;
			if (result==null) {
				// With 20 rows and pageno back at 1, 20/20 = 1 matches again, so the next scroll
				// to the bottom retries page 2 and re-adds the footer.
				--pageno;//失败，还原加载页
				hideFooterView(footer);
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", MyQuoteBuysActivity.this);
			} else {
				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject row = jsonArray.getJSONObject(i);
						int offerId = row.getInt("offerId");
						String photo0 = row.getString("photo0");
						String title = row.getString("title");
						String quantity = row.getString("quantity");
						String time = row.getString("time");
						String status = row.getString("status");
						int quoterCount = row.getInt("quoterCount");
						
						CommonModel model = new CommonModel();
						model.setParamStr1(photo0);
						model.setParamStr2(title);
						model.setParamStr3(quantity);
						model.setParamStr4(time);
						model.setParamStr5(status);
						model.setParamInt1(offerId);
						model.setParamInt2(quoterCount);
						dataList.add(model);
					}
					// dataList is already the adapter's list; this call mainly grows the image
					// cache to the new size.
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Checking the footer count keeps removeFooterView from running when no footer is attached.
	 */
	private void hideFooterView(View view) {
		ListView listView = (ListView)findViewById(R.id.listView); 
		if (listView.getFooterViewsCount() == 1){// 判断脚页数量，防止再次隐藏
			listView.removeFooterView(view);//移除底部视图
		}
	}
	
	/**
	 * Adds the footer only if none is attached, so repeated next-page requests do not stack
	 * footers.
	 */
	private void showFooterView(View view) {
		ListView listView = (ListView)findViewById(R.id.listView); 
		if (listView.getFooterViewsCount() == 0)
			listView.addFooterView(view, null, false);// 添加底部视图
	}
}
