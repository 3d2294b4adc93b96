/*
 * Shows the signed-in user's goods as a paged list read from a JSON endpoint, and lets the user
 * open a product or start adding a new one. onCreate runs dataTask for the first page. Its result
 * fills dataList, builds the adapter and installs the click and scroll listeners. onScroll keeps
 * visibleLastIndex current, and onScrollStateChanged uses it with pageno and flag_busy to run
 * loadMoreDataTask for the next page once the list rests on its last row. The add button runs
 * addGoodsTask, whose result field chooses between GoodsAddActivity and
 * ShopCategoryParentsActivity.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.MyGoodsAdapter;
import cn.talvetec.zhaobu.common.bean.Offer;
import cn.talvetec.zhaobu.factory.ProductActivity;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsActivity extends BaseActivity {

	private List<Offer> dataList = new ArrayList<Offer>();
	private View footer;
	/**
	 * Set in onScroll and compared with adapter.getCount() to tell when the last data row is on
	 * screen.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Set to true when a page request starts and cleared only in loadMoreDataTask.onPostExecute,
	 * so idle events during a load start no second request.
	 */
	private boolean flag_busy = false; // 列表视图忙，加载数据中
	public MyGoodsAdapter adapter;
	/**
	 * Number of the last page requested. The first request sends no paramInt2 and counts as page
	 * 1.
	 */
	private int pageno = 1;
	/** 每页条目数 */
	private final int pageSize = 20;
	/**
	 * Shown by the add button and dismissed in the onPostExecute of addGoodsTask and
	 * updateCheckedTask.
	 */
	private ProgressDialog progressDialog;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsmanage);

		// 内容区
		TextView nav_title = (TextView) findViewById(R.id.nav_title);
		nav_title.setText("产品管理");

		// 左上角按钮
		TextView nav_left = (TextView) findViewById(R.id.nav_left);
		nav_left.setText("返回");
		nav_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The goods list is requested only for a positive user id. Otherwise a message is shown
		// and no request is sent.
		userId = MyTool.getAccount().getUserId();
		if (userId > 0) {
			new dataTask().execute("http://app.shop-api.example/manage/myGoods" + "?paramInt1="
					+ userId);
			// The retry button can only be reached after dataTask has shown the failure view. It
			// puts the loading view back and repeats the first-page request.
			findViewById(R.id.loadretry).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.loading).setVisibility(
									View.VISIBLE);
							findViewById(R.id.loadfail).setVisibility(
									View.GONE);
							new dataTask().execute("http://app.shop-api.example/manage/myGoods"
									+ "?paramInt1=" + userId);
						}
					});
		} else {
			cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
		}

		ImageButton nav_right = (ImageButton) findViewById(R.id.nav_right);
		nav_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when logged in. The dialog is indeterminate and cannot be cancelled,
				// so it stays up until addGoodsTask dismisses it.
				if (MyTool.isLogin()) {
					int userId = MyTool.getAccount().getUserId();
					progressDialog = ProgressDialog.show(MyGoodsActivity.this,
							null, "数据处理中...", true, false);
					new addGoodsTask()
							.execute("http://app.shop-api.example/manage/getTypeStatus?userId="
									+ userId);
				}
			}
		});
	}

	// 隐藏底部视图
	private void hideFooterView(View v) {
		ListView listView = (ListView) findViewById(R.id.listView);
		// Removes the footer only while exactly one is attached, so repeated calls do nothing.
		if (listView.getFooterViewsCount() == 1) {
			listView.removeFooterView(v);
		}
	}

	// 显示底部视图
	private void showFooterView(View v) {
		ListView listView = (ListView) findViewById(R.id.listView);
		// Adds the footer only when none is attached, and as non-selectable, so it takes no item
		// clicks.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(v, null, false);
		}
	}

	private class dataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String rs) {
			// A null body counts as a failed request and shows the failure view with retry. Any
			// other body hides the loading layout before it is parsed.
			if (rs == null) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_load).setVisibility(View.GONE);
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);

				JSONArray array = null;
				try {
					array = new JSONArray(rs);
					ListView listView = (ListView) findViewById(R.id.listView);
					// An empty array installs no adapter, and with no adapter the ListView shows
					// emptyView.
					listView.setEmptyView(findViewById(R.id.emptyView));
					if (array.length() > 0) {
						// Only a full first page (20 rows) suggests more pages may exist, so only
						// then is the footer inflated and attached. With fewer rows, footer stays
						// null.
						if (array.length() == pageSize) {
							footer = getLayoutInflater().inflate(
									R.layout.list_more_loading, null);
							listView.addFooterView(footer, null, false);
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							int offerId = object.getInt("offerId");
							String title = object.getString("title");
							String photo = object.getString("photo0");
							String time = object.getString("time");
							int hits = object.getInt("hits");
							String parentCategoryId = object
									.getString("parentCategoryId");

							Offer offer = new Offer();
							offer.setImage(photo);
							offer.setOfferId(offerId);
							offer.setTitle(title);
							offer.setTime(time);
							offer.setHits(hits);
							offer.setParentCategoryId(parentCategoryId);

							dataList.add(offer);
						}

						adapter = new MyGoodsAdapter(getLayoutInflater(),
								dataList);
						Account_M account = MyTool.getAccount();
						String username = account.getUsername();
						String password = account.getPassword();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("username", username);
						params.put("password", password);
						adapter.setParamsMap(params);
						adapter.setActivity(MyGoodsActivity.this);
						listView.setAdapter(adapter);

						// 绑定监听器
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(
									@SuppressWarnings("rawtypes") AdapterView parent,
									View view, int position, long id) {
								Intent go = new Intent(MyGoodsActivity.this,
										ProductActivity.class);
								// The footer cannot be clicked, so position always indexes a row
								// of dataList.
								go.putExtra("param", dataList.get(position)
										.getOfferId());
								startActivity(go);
							}
						});
						listView.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// The adapter is marked busy while flinging. When scrolling slows
								// or stops it is cleared and the rows are refreshed.
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
									adapter.setBusy(true);
								} else {
									adapter.setBusy(false);
									adapter.notifyDataSetChanged();
								}

								// This holds the row count, not the last index. Example: with 20
								// rows and the footer attached, firstVisibleItem 12 and
								// visibleItemCount 9 give visibleLastIndex 12+9-1 = 20, which
								// matches, so a load may start.
								int itemsLastIndex = adapter.getCount(); // 数据集条目数
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& visibleLastIndex == itemsLastIndex
										&& flag_busy == false) { // 空闲状态&&最后一条可见&&未在加载
									flag_busy = true;
									// Asks for another page only if every page so far came back
									// full. Example: 20 rows gives 20/20 = 1 == pageno, so page 2
									// is requested. If page 2 returns 7 rows, 27/20 = 1 != 2, so
									// "no more data" is shown.
									if (pageno == (adapter.getCount() / pageSize)) {
										showFooterView(footer);
										pageno++;
										String url = "http://app.shop-api.example/manage/myGoods"
												+ "?paramInt1=" + userId
												+ "&paramInt2=" + pageno;
										new loadMoreDataTask().execute(url);
									} else {
										hideFooterView(footer);
										cn.talvetec.zhaobu.util.MyTool.showMsg("已经没有数据了",
												MyGoodsActivity.this);
									}
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// The footer counts in totalItemCount, so one is taken off.
								// Without the footer the sum is one past the last index, which
								// equals the row count when the end is visible.
								if (listView.getFooterViewsCount() == 1) { // 底部有底部视图
									visibleLastIndex = (firstVisibleItem
											+ visibleItemCount - 1);
								} else {
									visibleLastIndex = (firstVisibleItem + visibleItemCount);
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
		protected void onPostExecute(String rs) {
			// Cleared before the result is checked, so either outcome allows another load.
			flag_busy = false;
			if (rs == null) {
				// Rolled back so that the next idle event at the end asks for the same page again.
				pageno--;
				hideFooterView(footer);
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", MyGoodsActivity.this);
			} else {
				try {
					JSONArray array = new JSONArray(rs);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						int offerId = obj.getInt("offerId");
						String title = obj.getString("title");
						String photo = obj.getString("photo0");
						String time = obj.getString("time");
						int hits = obj.getInt("hits");
						String parentCategoryId = obj
								.getString("parentCategoryId");

						Offer offer = new Offer();
						offer.setImage(photo);
						offer.setOfferId(offerId);
						offer.setTitle(title);
						offer.setTime(time);
						offer.setHits(hits);
						offer.setParentCategoryId(parentCategoryId);

						dataList.add(offer);
					}
					// Rows are appended to the same dataList the adapter already holds, then the
					// list is redrawn. An empty page adds nothing, so the next check at the end
					// reports that no more data exists.
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private class addGoodsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String rs) {
			// Dismissed before the result is checked, so the dialog closes on failure as well.
			progressDialog.dismiss();
			if (rs == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", MyGoodsActivity.this);
			} else {
				try {
					JSONObject object = new JSONObject(rs);
					int result = object.getInt("result");
					// Read before the branch, so a body without callbackString throws
					// JSONException and opens neither screen.
					String callbackString = object.getString("callbackString");
					// Result 1 opens GoodsAddActivity with callbackString. Any other value opens
					// category selection.
					if (result == 1) {
						Intent go = new Intent(MyGoodsActivity.this,
								GoodsAddActivity.class);
						go.putExtra("param", callbackString);
						startActivity(go);
					} else {
						startActivity(new Intent(MyGoodsActivity.this,
								ShopCategoryParentsActivity.class));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Body that updateCheckedTask posts.
	 */
	private final Map<String, Object> checkedParams = new HashMap<String, Object>();

	private class updateCheckedTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			// Posts checkedParams to the URL given as the first argument, turned into a string
			// with String.valueOf.
			return JSONTool.postJsonFeed(checkedParams,
					String.valueOf(params[0]));
		}

		@Override
		protected void onPostExecute(String rs) {
			progressDialog.dismiss();
			if (rs == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", MyGoodsActivity.this);
			} else {
				try {
					JSONObject object = new JSONObject(rs);
					int result = object.getInt("result");
					// Any positive result means success. -1 means the credentials were rejected,
					// and any other value means the operation failed.
					if (result > 0) {
						cn.talvetec.zhaobu.util.MyTool.showMsg("成功", MyGoodsActivity.this);
					} else if (result == -1) {
						cn.talvetec.zhaobu.util.MyTool.showMsg("帐号或密码错误，请重新登录",
								MyGoodsActivity.this);
					} else {
						cn.talvetec.zhaobu.util.MyTool.showMsg("操作失败", MyGoodsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
