/*
 * Shows the purchase listings of the user whose id arrives in the "userId" extra, fetched as JSON
 * pages of up to 20 rows from the hisPurs endpoint. onCreate attaches a load-more footer and
 * starts dataTask for page 1. When that succeeds, dataTask fills the shared dataList, installs the
 * adapter and the click and scroll listeners. The scroll listener then starts loadMoreDataTask for
 * each next page. pageno, flag_busy and visibleLastIndex are shared between the listener and the
 * tasks to keep page requests from overlapping or repeating.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.model.PurModel;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisPursActivity extends BaseActivity {

	/**
	 * Every row shown so far. Both tasks append to it and the adapter reads the same list, so rows
	 * accumulate across pages in arrival order.
	 */
	private List<PurModel> dataList = new ArrayList<PurModel>();

	private TextView loading, loadfail;
	private Button moredataRefresh;
	private ProgressBar pg;
	private ListView listView;
	private HisPursAdapter adapter;
	private View footer;
	/**
	 * Page last requested, starting at 1. The scroll listener raises it before asking for the next
	 * page, so after a failure it still names the failed page.
	 */
	private int pageno = 1;
	/**
	 * Index of the last visible row, footer included, kept current by onScroll. It equals
	 * adapter.getCount() exactly when the footer is on screen.
	 */
	private int visibleLastIndex = 0;
	/**
	 * True while a next-page request is running. It is left true once the end of the data is
	 * reached, so the end message is shown only once.
	 */
	private boolean flag_busy = false;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hispurs);
		initNav();
		// A missing extra gives 0, which is still sent as int1.
		userId = getIntent().getIntExtra("userId", 0);

		// 加载更多
		footer = getLayoutInflater().inflate(R.layout.list_moredata, null);
		listView = (ListView) findViewById(R.id.listView);
		// The footer is added before any adapter is set, so it sits after the last data row at
		// position getCount().
		listView.addFooterView(footer);
		pg = (ProgressBar) footer.findViewById(R.id.moredata_pg);
		loadfail = (TextView) footer.findViewById(R.id.moredata_loadfail);
		loading = (TextView) footer.findViewById(R.id.moredata_loading);
		moredataRefresh = (Button) footer.findViewById(R.id.moredata_refresh);
		new dataTask(this).execute("http://app.fabric-market.example/front/hisPurs?ver="
				+ "208" + "&int1=" + userId + "&int2=" + pageno);
	}

	private void initNav() {
		Button left = (Button) findViewById(R.id.nav_left);
		left.setText("返回");
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.nav_title)).setText("他的采购");
	}

	/**
	 * Reissues the first-screen request after dataTask failed and restores the full-screen loading
	 * view. pageno is still 1 here because the scroll listener is only installed after a success.
	 */
	public void retry(View v) {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.loadfail).setVisibility(View.GONE);
		findViewById(R.id.loadretry).setVisibility(View.GONE);
		new dataTask(this).execute("http://app.fabric-market.example/front/hisPurs?ver="
				+ "208" + "&int1=" + userId + "&int2=" + pageno);
	}

	/**
	 * Restores the footer's loading state and repeats the request for the page held in pageno,
	 * which is the page that failed.
	 */
	public void moredataRetry(View v) {
		loading.setVisibility(View.VISIBLE);
		pg.setVisibility(View.VISIBLE);
		loadfail.setVisibility(View.GONE);
		moredataRefresh.setVisibility(View.GONE);
		new loadMoreDataTask(this).execute("http://app.fabric-market.example/front/hisPurs?ver="
				+ "208" + "&int1=" + userId + "&int2=" + pageno);
	}

	// 加载更多
	private class loadMoreDataTask extends WeakAsyncTask<String,Void,String,Activity> {

		public loadMoreDataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String backgroundTask(Activity activity, String... urls) {
			return JSONTool.readJSONFeed(urls[0]);
		}

		@Override
		protected void uiTask(Activity activity, String json) {
			// Cleared first, so the scroll listener may ask again whether this page failed or was
			// parsed.
			flag_busy = false;
			// On failure the footer switches to its retry button; the scroll listener will not
			// load while that button is visible.
			if (json == null) {
				loading.setVisibility(View.GONE);
				pg.setVisibility(View.GONE);
				loadfail.setVisibility(View.VISIBLE);
				moredataRefresh.setVisibility(View.VISIBLE);
				return;
			}
			try {
				JSONArray root = new JSONArray(json);
				// Fewer than 20 rows means this was the last page, so the footer stops showing
				// progress.
				if (root.length() < 20) {
					loading.setVisibility(View.GONE);
					pg.setVisibility(View.GONE);
				}
				for (int i = 0; i < root.length(); i++) {
					JSONObject jsonObject = root.getJSONObject(i);
					int purId = jsonObject.getInt("int1");
					String image = jsonObject.getString("str1");
					String title = jsonObject.getString("str2");
					String quantity = jsonObject.getString("str3");
					String time = jsonObject.getString("str4");
					String status = jsonObject.getString("str6");
					String area = jsonObject.getString("str5");
					int leave = jsonObject.getInt("int6");
					PurModel model = new PurModel();
					model.setPurId(purId);
					model.setImage(image);
					model.setTitle(title);
					model.setQuantity(quantity);
					model.setTime(time);
					model.setStatus(status);
					model.setArea(area);
					model.setLeave(leave);
					dataList.add(model);
				}
				// setDataList also grows the adapter's image cache to the new row count and keeps
				// the bitmaps already fetched.
				adapter.setDataList(dataList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class dataTask extends WeakAsyncTask<String,Void,String,Activity> {

		public dataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String backgroundTask(Activity activity, String... urls) {
			return JSONTool.readJSONFeed(urls[0]);
		}

		@Override
		protected void uiTask(Activity activity, String json) {
			// First page failed: the full-screen failure and retry views are shown instead of the
			// content.
			if (json == null) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
				findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
				return;
			}
			findViewById(R.id.layout_load).setVisibility(View.GONE);
			findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			try {
				JSONArray root = new JSONArray(json);
				// A short first page leaves nothing more to load, so the footer stops its progress
				// display.
				if (root.length() < 20) {
					loading.setVisibility(View.GONE);
					pg.setVisibility(View.GONE);
				}
				listView.setVisibility(View.VISIBLE);
				// With an empty array the loop body never runs, so no adapter or listeners are
				// installed and the list holds only the footer.
				for (int i = 0; i < root.length(); i++) {
					JSONObject jsonObject = root.getJSONObject(i);
					int purId = jsonObject.getInt("int1");
					String image = jsonObject.getString("str1");
					String title = jsonObject.getString("str2");
					String quantity = jsonObject.getString("str3");
					String time = jsonObject.getString("str4");
					String status = jsonObject.getString("str6");
					String area = jsonObject.getString("str5");
					int leave = jsonObject.getInt("int6");
					PurModel model = new PurModel();
					model.setPurId(purId);
					model.setImage(image);
					model.setTitle(title);
					model.setQuantity(quantity);
					model.setTime(time);
					model.setStatus(status);
					model.setArea(area);
					model.setLeave(leave);
					dataList.add(model);
					// The adapter is built over the shared dataList, so its image cache is sized
					// to the rows added so far. Each iteration replaces the previous adapter and
					// listeners.
					adapter = new HisPursAdapter(getLayoutInflater(), dataList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions at or past dataList.size() belong to the footer, which has
							// no purchase.
							if (position >= dataList.size()) {
								return;
							}
							// 跳转到采购详细信息
							Intent intent = new Intent(HisPursActivity.this,
									BuyDetailActivity.class);
							// The purchase id is read back from the row's buyId text, which the
							// adapter fills from getPurId(), and is passed on as the int extra
							// "param".
							intent.putExtra("param",Integer.parseInt(((TextView) view.findViewById(R.id.buyId)).getText().toString()));
							startActivity(intent);
						}
					});
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									// While flinging, the adapter shows placeholders instead of
									// starting downloads. Any other state rebinds the visible rows
									// so they fetch their images.
									if (scrollState == SCROLL_STATE_FLING) {
										adapter.setBusy(true);
									} else {
										adapter.setBusy(false);
										adapter.notifyDataSetChanged();
									}
									int itemsLastIndex = adapter.getCount();
									// Load more only when scrolling stops with the footer as the
									// last visible row.
									if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
											&& visibleLastIndex == itemsLastIndex) {
										// after a failed page the footer's retry asks for it again
										if (!flag_busy && moredataRefresh.getVisibility() != View.VISIBLE) {
											flag_busy = true;
											// A next page can only exist if every page so far was
											// full. After a first page of 20 rows, 20 / 20 == 1 ==
											// pageno, so page 2 is requested. With 15 rows, 15 /
											// 20 == 0, so the footer is removed and the end
											// message is shown.
											if (pageno == adapter.getCount()/ 20) {
												pageno++;
												new loadMoreDataTask(
														HisPursActivity.this)
														.execute("http://app.fabric-market.example/front/hisPurs?ver="
																+ "208"
																+ "&int1="+ userId + "&int2=" + pageno);
											} else {
												listView.removeFooterView(footer);
												MyTool.showMsg("已经没有数据了",HisPursActivity.this);
											}
										}
									}
								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									visibleLastIndex = firstVisibleItem
											+ visibleItemCount - 1;
								}
							});
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
