/*
 * Lets the user choose one top-level category from a server list and submit it with the account's
 * credentials. dataTask loads the categories into dataList and the list view. A row tap stores the
 * chosen category in theSelected. The save button fills the shared params map and runs saveTask,
 * which posts it and, on result 1, replaces this screen with GoodsAddActivity.
 */
package cn.talvetec.zhaobu.mine.offer;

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
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.sort.adapter.ParentsAdapter;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoryParentsActivity extends BaseActivity {

	/**
	 * Stays null until a row is tapped. Save refuses to post without it.
	 */
	private Cate_M theSelected;
	private List<Cate_M> dataList = new ArrayList<Cate_M>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscategoryparents);

		// 内容区
		TextView nav_title = (TextView) findViewById(R.id.nav_title);
		nav_title.setText("选择企业类目");

		// 左上角按钮
		TextView nav_left = (TextView) findViewById(R.id.nav_left);
		nav_left.setText("返回");
		nav_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id._save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (theSelected != null) {
					Account_M account = MyTool.getAccount();
					String username = account.getUsername();
					String password = account.getPassword();
					params.put("paramStr1", username);
					params.put("paramStr2", password);
					// Every "." in the category id is removed, so "1.2" becomes "12".
					params.put("paramStr3", theSelected.getCateStrId().replace(
							".", ""));
					new saveTask().execute("https://app.shop-api.example/manage/updateType1");
				} else {
					cn.talvetec.zhaobu.util.MyTool.showMsg("请选择分类", ShopCategoryParentsActivity.this);
				}
			}
		});

		new dataTask().execute("http://app.shop-api.example/sort/parentList");
	}

	/**
	 * Shared between the save button and saveTask. It is filled just before each execute, and the
	 * same three keys are overwritten on every save.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	private class saveTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... value) {
			return JSONTool.postJsonFeed(params, value[0]);
		}

		@Override
		protected void onPostExecute(String rs) {
			if (rs == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", ShopCategoryParentsActivity.this);
			} else {
				try {
					JSONObject obj = new JSONObject(rs);
					int result = obj.getInt("result");
					// On result 1 this screen closes and GoodsAddActivity opens with
					// callbackString. -1 reports bad credentials, and any other value a failed
					// operation.
					if (result == 1) {
						String callbackString = obj.getString("callbackString");
						finish();
						Intent go = new Intent(
								ShopCategoryParentsActivity.this,
								GoodsAddActivity.class);
						go.putExtra("param", callbackString);
						startActivity( go);
					} else if (result == -1) {
						cn.talvetec.zhaobu.util.MyTool.showMsg("帐号或密码错误", ShopCategoryParentsActivity.this);
					} else {
						cn.talvetec.zhaobu.util.MyTool.showMsg("操作失败", ShopCategoryParentsActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class dataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String rs) {
			if (rs == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", ShopCategoryParentsActivity.this);
			} else {
				JSONArray array = null;
				try {
					array = new JSONArray(rs);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String sortId = object.getString("sortId");
						String sortName = object.getString("sortName");

						Cate_M cate = new Cate_M();
						cate.setCateStrId(sortId);
						cate.setCateName(sortName);
						dataList.add(cate);

						// The adapter and click listener are set again for each parsed row. After
						// the loop ends, the list shows every row in dataList.
						ParentsAdapter adapter = new ParentsAdapter(
								getLayoutInflater(), dataList);
						ListView listView = (ListView) findViewById(R.id.listView);
						listView.setAdapter(adapter);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									@SuppressWarnings("rawtypes") AdapterView parent,
									View view, int position, long id) {
								// No header or footer is added to this list, so position indexes
								// dataList directly.
								theSelected = dataList.get(position);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
