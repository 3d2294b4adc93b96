/*
 * Shows a company's list of showcase photos and lets the user add, edit or delete them. On create,
 * when logged in, it puts the account's username and password into the shared params map, wires
 * the list listeners, shows a progress dialog and fetches the list by company id in dataTask.
 * dataTask parses a JSON array into dataList and binds a ShowsAdapter. The nav right button opens
 * the add screen with request code 2's sibling code 1, tapping a row opens the editor with code 2,
 * and a confirmed long press adds photoId to params and runs delTask. A successful add or edit
 * clears dataList and params and refetches the whole list.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.adapter.manage.ShowsAdapter;
import cn.talvetec.zhaobu.common.model.Show;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditShowsActivity extends BaseActivity {

	/**
	 * Created by the first ProgressDialog.show call and reused after that; each async task
	 * dismisses it in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shared request body: username and password are put at login, and photoId is added before
	 * each delete; delTask posts this map.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Backing list shared with the adapter; item click and delete look rows up by position here,
	 * so its order must match the displayed rows.
	 */
	private List<Show> dataList = new ArrayList<Show>();
	private ShowsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_editshows);

		TextView navTitle = (TextView)this.findViewById(R.id.nav_title);
		navTitle.setText("展示");

		// Without a login nothing is fetched and no list or add listeners are set, so only the
		// back button responds.
		if (MyTool.isLogin()) {
			Account_M account = MyTool.getAccount();
			String username = account.getUsername();
			String password = account.getPassword();

			int comId = account.getComId();
			
			// 请求参数--用户名,密码
			params.put("username", username);
			params.put("password", password);

			this.setClick();

			// The dialog is null on first creation; later calls reuse the same instance.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(EditShowsActivity.this,
						null, "数据处理中...", true, false);
			} else {
				progressDialog.show();
			}
			//展示列表
			new dataTask().execute("http://app.shop-api.example/manage/getShows?comId=" + comId);
		} else {
			cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", EditShowsActivity.this);
		}
		
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditShowsActivity.this.finish();
			}
		});
		
	}
	
	private void setClick(){
		//添加展示
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditShowsActivity.this, AddShowActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		//修改展示
		ListView listView = (ListView)findViewById(R.id._listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(EditShowsActivity.this, EditShowActivity.class);
				// The clicked position indexes dataList directly, relying on the adapter showing
				// dataList in the same order.
				Show show = dataList.get(position);
				int photoId = show.getPhotoId();
				int orderNo = show.getOrderNo();
				String photo = show.getPhoto();
				String title = show.getTitle();
				intent.putExtra("photoId", photoId);
				intent.putExtra("orderNo", orderNo);
				intent.putExtra("photo", photo);
				intent.putExtra("title", title);
				// Request code 2 marks an edit; onActivityResult refetches the list only when the
				// editor returns RESULT_OK.
				startActivityForResult(intent, 2);
			}
		});
		
		//长按删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(EditShowsActivity.this);
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton("删除",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
								// Putting photoId replaces any id left from an earlier delete, so
								// the posted body carries the credentials plus this row's id.
								params.put("photoId", dataList.get(position).getPhotoId());
								if (progressDialog == null) {
									progressDialog = ProgressDialog.show(EditShowsActivity.this, null, "数据处理中...", true, false);
								} else {
									progressDialog.show();
								}
								new delTask().execute(params);
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
					});
				Dialog dialog = builder.create();
				dialog.show();
				// Returning true consumes the long press so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 1 (add) and 2 (edit) run the same refetch on RESULT_OK; any other code or result
		// leaves the list as it is.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("添加成功", EditShowsActivity.this);
				// The list is cleared first because dataTask appends parsed items instead of
				// replacing them.
				dataList.clear();
				params.clear();
				
				if (MyTool.isLogin()) {
					Account_M account = MyTool.getAccount();
					String username = account.getUsername();
					String password = account.getPassword();
					
					int comId = account.getComId();
					
					// 请求参数--用户名,密码
					params.put("username", username);
					params.put("password", password);
					
					progressDialog.show();
					//获取展示列表
					new dataTask().execute("http://app.shop-api.example/manage/getShows?comId=" + comId);
				} else {
					cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", EditShowsActivity.this);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("保存成功", EditShowsActivity.this);
				dataList.clear();
				params.clear();
				
				if (MyTool.isLogin()) {
					Account_M account = MyTool.getAccount();
					String username = account.getUsername();
					String password = account.getPassword();
					
					int comId = account.getComId();
					
					// 请求参数--用户名,密码
					params.put("username", username);
					params.put("password", password);
					
					progressDialog.show();
					//获取展示列表
					new dataTask().execute("http://app.shop-api.example/manage/getShows?comId=" + comId);
				} else {
					cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", EditShowsActivity.this);
				}
			}
			break;
		}
	}
	
	// 异步加载
	private class dataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// The first URL is the only one read.
			return JSONTool.readJSONFeed(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			// 错误提示
			if (result == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditShowsActivity.this);
				EditShowsActivity.this.finish();
			} else {
				try {
					// Each array element must hold photoId, title, photo and dOrder; dOrder
					// becomes the show's orderNo. A missing key throws JSONException, which skips
					// the adapter binding below.
					JSONArray array = new JSONArray(result);
					
					int length = array.length();
					for(int idx = 0; idx < length; idx++) {
						JSONObject item = array.getJSONObject(idx);
	
						Show show = new Show();
						show.setPhotoId(item.getInt("photoId"));
						show.setTitle(item.getString("title"));
						show.setPhoto(item.getString("photo"));
						show.setOrderNo(item.getInt("dOrder"));
						dataList.add(show);
					}
					
					// A fresh adapter is bound on every successful fetch, wrapping the same
					// dataList.
					adapter = new ShowsAdapter(getLayoutInflater(), dataList, EditShowsActivity.this);
					ListView listView = (ListView)findViewById(R.id._listView);
					listView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//异步删除
	private class delTask extends AsyncTask<Object, Void, String> {
		@Override
		protected final String doInBackground(Object... args) {
			// Posts the shared params map; the argument passed to execute is not read.
			return JSONTool.postJsonFeed(params, "https://app.shop-api.example/manage/delShow");
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			// 错误提示
			if (result == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditShowsActivity.this);
				return;
			}

			try {
				JSONObject resultObj = new JSONObject(result);
				// 删除结果
				int flag = resultObj.getInt("result");

				if (flag == 1) {
					int photoId = resultObj.getInt("callbackInt");
					
					for(int idx = 0; idx < dataList.size(); idx++) {
						if (dataList.get(idx).getPhotoId() == photoId) {
							dataList.remove(idx);
						}
					}
					// The list is already the adapter's own, so notifying is what redraws the
					// rows.
					adapter.setDataList(dataList);
					adapter.notifyDataSetChanged();
				} else {
					cn.talvetec.zhaobu.util.MyTool.showMsg("删除失败", EditShowsActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
