/*
 * Lists companies page by page and lets the user narrow the list by a search keyword or by a
 * category. onCreate requests the first page. dataTask fills an empty list and installs the click
 * and scroll listeners, and moreTask appends later pages once the footer row has been scrolled
 * into view. keywords and sortId pick the URL for every request, and at most one of them is
 * non-null, because each branch of onActivityResult clears the other. pageno, dataList, adapter,
 * flag_busy and the footer are shared by these paths, and they are reset whenever a new search or
 * category starts a fresh list.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.MainActivity;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.ShopListAdapter;
import cn.talvetec.zhaobu.factory.bean.Com;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 厂商列表页面
 * 
 */
public class ComsFragment extends Fragment {
	private MainActivity activity;
	private View footer;// 加载更多区域
	private ListView lv;
	private ProgressBar pg;// 加载进度条
	private TextView loadfail;
	private TextView loading;
	private Button moredataRefresh;// 重试按钮
	/**
	 * Set by onScroll to the index of the last visible row. The footer sits one position past the
	 * adapter's items, so this equals adapter.getCount() exactly when the footer is on screen.
	 */
	private int visibleLastIndex = 0;// 当前可见选项的最后一行
	/**
	 * Set when a scroll triggers a page check and cleared when that page request ends either way,
	 * or when a new list starts. After the last page it stays set, so further scrolling triggers
	 * nothing until a new list.
	 */
	private boolean flag_busy = false;// 防止重复执行加载更多操作
	private ShopListAdapter adapter;
	private List<Com> dataList = new ArrayList<Com>();
	/**
	 * Holds the number of the last page requested. Paging goes on only while it equals the row
	 * count divided by 20.
	 */
	private int pageno = 1;// 用来判断是否要进行翻页操作
	private String keywords;
	/**
	 * Request code for the search screen; results with code 2 carry a category instead.
	 */
	private int request_search = 1;// 搜索的请求标识
	/**
	 * Category id taken from the data URI of a code-2 result; null while the list is unfiltered or
	 * searched.
	 */
	private String sortId;

	public ComsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coms, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast ties this fragment to MainActivity, and every view lookup below goes through
		// the activity rather than the fragment's own view.
		activity = (MainActivity) getActivity();

		// 实例化底部加载更多的view
		footer = activity.getLayoutInflater().inflate(R.layout.list_moredata,
				null);
		// 注册到自己的listView中
		lv = (ListView) activity.findViewById(R.id.coms_listView);
		// The footer is added before any adapter is set, so the list view can show it; it takes no
		// taps (its row has no company).
		lv.addFooterView(footer, null, false);

		// The footer's progress bar, texts and retry button are kept in fields so both load paths
		// can show or hide them.
		pg = (ProgressBar) footer.findViewById(R.id.moredata_pg);
		loadfail = (TextView) footer.findViewById(R.id.moredata_loadfail);
		loading = (TextView) footer.findViewById(R.id.moredata_loading);
		moredataRefresh = (Button) footer.findViewById(R.id.moredata_refresh);

		setClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The first page is requested before onActivityCreated runs; its callback later uses the
		// activity field and the views that onActivityCreated sets.
		super.onCreate(savedInstanceState);
		// 加载数据
		dataTask("http://app.talvetec.cn/com/comList");
	}

	/**
	 * 设置按钮事件
	 * */
	private void setClick() {
		// 加载失败时重试按钮
		activity.findViewById(R.id.coms_loadretry).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.findViewById(R.id.coms_loading).setVisibility(
								View.VISIBLE);
						activity.findViewById(R.id.coms_loadfail)
								.setVisibility(View.GONE);
						activity.findViewById(R.id.coms_loadretry)
								.setVisibility(View.GONE);
						// Rebuilds the first-page URL from the current filter, checking keywords
						// before sortId, so a retry repeats the failed search or category and not
						// the unfiltered list.
						String urlString="";
						if(keywords != null) {
							urlString = "http://app.talvetec.cn/com/comList?keywords="+keywords;
						} else if (sortId!=null) {
							urlString = "http://app.talvetec.cn/com/comList?sortId=" + sortId;
						} else {
							 urlString = "http://app.talvetec.cn/com/comList";
						}
						dataTask(urlString);
					}
				});

		// 滚动底部重试按钮
		moredataRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				pg.setVisibility(View.VISIBLE);
				loadfail.setVisibility(View.GONE);
				moredataRefresh.setVisibility(View.GONE);
				// pageno is not raised here: the scroll handler raised it before the failed
				// request, so the retry asks for that same page.
				String urlString="";
				if(keywords != null) {
					urlString = "http://app.talvetec.cn/com/comList?keywords="+keywords+"&pageno="+pageno;
				} else if (sortId!=null) {
					urlString = "http://app.talvetec.cn/com/comList?sortId=" + sortId + "&pageno="+ pageno;
				} else {
					 urlString = "http://app.talvetec.cn/com/comList?pageno="+ pageno;
				}
				moreTask(urlString);
			}
		});
		
		// 设置搜索事件
		activity.findViewById(R.id.coms_search).setOnClickListener(
				new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								PurSearchActivity.class);
						startActivityForResult(intent, request_search);

					}
				});
		
	}
	
	/**
	 * 每次重新跳转回主页时，重新加载数据
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both result branches reset the shared paging state the same way, then fetch page 1 of
		// the new list.
		if (requestCode == request_search) {
			// 如果返回的操作码正确
			if (resultCode == Activity.RESULT_OK) {
				activity.findViewById(R.id.coms_layout_load)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.coms_layout_content).setVisibility(
						View.GONE);
				// 清空数据
				dataList.clear();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// With adapter cleared, a moreTask still in flight for the old list fails its
				// adapter check and its page is dropped.
				adapter = null;
				// 初始化页码
				pageno = 1;
				visibleLastIndex = 0;
				// The footer was removed when the last list ended: the new list pages again.
				if (lv.getFooterViewsCount() == 0) {
					lv.addFooterView(footer, null, false);
				}
				loading.setVisibility(View.VISIBLE);
				pg.setVisibility(View.VISIBLE);

				// 接着重新加载
				flag_busy = false;
				sortId = null;

				// 搜索出来的数据
				keywords = data.getStringExtra("keywords");
				if (keywords != null && !keywords.equals("")) {
					// Below Android 5.0, the keyword's bytes in the default charset are read back
					// as ISO-8859-1 characters before going into the URL; newer versions use the
					// keyword as returned.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						// 低于Android 5.0
						try {
							byte[] bytes = keywords.getBytes();
							keywords = new String(bytes, "ISO-8859-1");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				String url = "http://app.talvetec.cn/com/comList?keywords="
						+ keywords;
				dataTask(url);
			}
		} else if(requestCode == 2){
			if (resultCode == Activity.RESULT_OK) {
				activity.findViewById(R.id.coms_layout_load)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.coms_layout_content).setVisibility(
						View.GONE);
				// 清空数据
				dataList.clear();
				
				adapter = null;
				// 初始化页码
				pageno = 1;
				visibleLastIndex = 0;
				// The footer was removed when the last list ended: the new list pages again.
				if (lv.getFooterViewsCount() == 0) {
					lv.addFooterView(footer, null, false);
				}
				loading.setVisibility(View.VISIBLE);
				pg.setVisibility(View.VISIBLE);

				// 接着重新加载
				flag_busy = false;
				keywords = null;

				// 返回的分类
				sortId = data.getData().toString();
				String urlString = "http://app.talvetec.cn/com/comList?sortId=" + sortId;
				dataTask(urlString);	
			}
		}

	}

	/**
	 * 加载数据
	 * */
	private void dataTask(final String url) {
		// Loads page 1 of a list. On success it shows the empty view for a zero-length array;
		// otherwise it fills dataList, sets a new ShopListAdapter and installs the listeners that
		// drive paging. On failure it shows the page-level fail and retry views.
		NetUtils.builder()
				.url(url)
				.get(new NetUtils.CallBack() {
					@Override
					public void onSuccess(final String value) {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null) return;
								activity.findViewById(R.id.coms_layout_load)
										.setVisibility(View.GONE);
								// 显示内容区域
								activity.findViewById(R.id.coms_layout_content)
										.setVisibility(View.VISIBLE);
								JSONArray jsonArr = JSON.parseArray(value);
								if (jsonArr.size() == 0) {
									activity.findViewById(R.id.coms_empty)
											.setVisibility(View.VISIBLE);
									activity.findViewById(R.id.coms_listView)
											.setVisibility(View.GONE);
								} else {
									// A page shorter than 20 rows is taken as the last one, so the
									// footer's spinner and text are hidden; the footer view itself
									// stays in the list.
									if (jsonArr.size() < 20) {
										loading.setVisibility(View.GONE);
										pg.setVisibility(View.GONE);
									}

									activity.findViewById(R.id.coms_empty)
											.setVisibility(View.GONE);
									lv.setVisibility(View.VISIBLE);
									// getIntValue gives 0 for a missing number, and getString
									// gives null for a missing text.
									for (int i = 0; i < jsonArr.size(); i++) {
										JSONObject item = jsonArr
												.getJSONObject(i);

										int comId = item.getIntValue("comId");
										int userId = item.getIntValue("userId");
										String image = item.getString("image");
										String title = item.getString("title");
										String major = item.getString("major");
										String phone = item.getString("phone");
										int shopType = item.getIntValue("shopType");
										String comType1Id = item.getString("comType1Id");
										
										Com com = new Com();
										com.setUserId(userId);
										com.setComId(comId);
										com.setImage(image);
										com.setTitle(title);
										com.setMajor(major);
										com.setPhone(phone);
										com.setShopType(shopType);
										com.setComType1Id(comType1Id);

										dataList.add(com);
									}
									adapter = new ShopListAdapter(activity
											.getLayoutInflater(), dataList);
									lv.setAdapter(adapter);
									// 设置按钮事件
									lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

														@Override
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															// position indexes dataList directly, because the
															// list has no header rows.
															Com com = dataList.get(position);
															MyTool.goShop(getActivity(), com.getComType1Id(), com.getShopType(), com.getUserId(),
																	com.getComId(), com.getTitle());
														}
													});
									lv.setOnScrollListener(new AbsListView.OnScrollListener() {
										@Override
										public void onScrollStateChanged(
												AbsListView view,
												int scrollState) {
											// Example: a first page of 20 rows leaves pageno at 1,
											// and 20 / 20 = 1, so page 2 is requested when
											// scrolling stops with the footer visible. If page 2
											// brings 13 rows, the count is 33 and 33 / 20 = 1 is
											// not 2, so the next trigger removes the footer.
											// Exactly 40 rows still request page 3, which ends the
											// list.
											int itemsLastIndex = adapter
													.getCount(); // 数据集的数量
											if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
													&& visibleLastIndex == itemsLastIndex
													&& flag_busy == false) {
												flag_busy = true;
												if (pageno == adapter
														.getCount() / 20) {
													pageno++;
													String url = "";
													if (keywords != null) {
														url = "http://app.talvetec.cn/com/comList?keywords="
																+ keywords
																+ "&pageno="
																+ pageno;
													} else if(sortId!=null){
														url ="http://app.talvetec.cn/com/comList?sortId=" + sortId+ "&pageno=" + pageno;
													} else {
														url = "http://app.talvetec.cn/com/comList?pageno="
																+ pageno;
													}
													moreTask(url);
												} else {
													// Removing the footer ends paging for this list;
													// onActivityResult adds it back for a new list.
													lv.removeFooterView(footer);
													cn.talvetec.zhaobu.util.MyTool
															.showMsg("已经没有数据了",
																	activity);
												}
											}
										}

										@Override
										public void onScroll(AbsListView view,
												int firstVisibleItem,
												int visibleItemCount,
												int totalItemCount) {
											visibleLastIndex = firstVisibleItem
													+ visibleItemCount - 1;
										}
									});
								}
							}
						});
					}

					@Override
					public void onFail() {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null) return;
								activity.findViewById(R.id.coms_loading)
										.setVisibility(View.GONE);
								activity.findViewById(R.id.coms_loadfail)
										.setVisibility(View.VISIBLE);
								activity.findViewById(R.id.coms_loadretry)
										.setVisibility(View.VISIBLE);
							}
						});

					}
				});
	}

	/**
	 * 滚动加载数据
	 * */
	private void moreTask(final String url) {
		// The list this page belongs to; a new search or category replaces it.
		final ShopListAdapter target = adapter;
		// Appends one later page to dataList. The busy flag is cleared on the callback's own
		// thread before the UI work is posted, so the next trigger is allowed as soon as a
		// response arrives.
		NetUtils.builder()
				.url(url)
				.get(new NetUtils.CallBack() {
					@Override
					public void onSuccess(final String value) {
						flag_busy = false;
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A page of a list replaced since is dropped.
								if (getActivity() == null || adapter != target) return;
								JSONArray jsonArr = JSON.parseArray(value);
								// As on the first page, fewer than 20 rows hides the footer's
								// spinner and text.
								if (jsonArr.size() < 20) {
									loading.setVisibility(View.GONE);
									pg.setVisibility(View.GONE);
								}

								for (int i = 0; i < jsonArr.size(); i++) {
									JSONObject item = jsonArr
											.getJSONObject(i);

									// As on the first page, comType1Id is read so rows from later
									// pages open the right kind of shop.
									int comId = item.getIntValue("comId");
									int userId = item.getIntValue("userId");
									String image = item.getString("image");
									String title = item.getString("title");
									String major = item.getString("major");
									String phone = item.getString("phone");
									int shopType = item.getIntValue("shopType");
									String comType1Id = item.getString("comType1Id");
									
									Com com = new Com();
									com.setUserId(userId);
									com.setComId(comId);
									com.setImage(image);
									com.setTitle(title);
									com.setMajor(major);
									com.setPhone(phone);
									com.setShopType(shopType);
									com.setComType1Id(comType1Id);

									dataList.add(com);
								}
								// dataList is only ever cleared, never replaced, so this passes
								// the adapter the same list object it was built with before
								// redrawing.
								adapter.setDataList(dataList);
								adapter.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onFail() {
						// A failed page keeps pageno raised and swaps the footer's spinner for the
						// fail text and retry button.
						flag_busy = false;
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) return;
								loading.setVisibility(View.GONE);
								pg.setVisibility(View.GONE);
								loadfail.setVisibility(View.VISIBLE);
								moredataRefresh.setVisibility(View.VISIBLE);
							}
						});
					}
				});
	}
}
