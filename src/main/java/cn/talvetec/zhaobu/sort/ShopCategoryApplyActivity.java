/*
 * Hosts the parent and sub-category fragments, which write their choices into the public
 * parentCategory and subCategory fields, and sends the join request when save is tapped. The save
 * handler checks that both choices are set and fills params with the account's username and
 * password, the two category names joined by "-", and a fixed int1 of 1. It then posts the map in
 * a background task. A parsed reply always shows the server's msg, and a code of 999 also finishes
 * the activity.
 */
package cn.talvetec.zhaobu.sort;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoryApplyActivity extends BaseActivity {

	public Cate_M parentCategory;
	public Cate_M subCategory;

	/**
	 * Reused across saves; each tap overwrites the same four keys before the task reads the map in
	 * doInBackground.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcategoryapply);

		((TextView) findViewById(R.id.nav_title)).setText("申请加入类目");
		findViewById(R.id.nav_left).setOnClickListener(v -> finish());

		findViewById(R.id._save).setOnClickListener(v -> {

			if (parentCategory == null || subCategory == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("请选择分类", this);
				return;
			}

			Account_M account = MyTool.getAccount();
			String username = account.getUsername();
			String password = account.getPassword();
			
			params.put("str1", username);
			params.put("str2", password);
			// Example: parent name "A" and sub-category name "B" give "A-B".
			params.put("str3", parentCategory.getCateName() + "-" + subCategory.getCateName());
			params.put("int1", 1);
			
			new saveTask().execute("https://app.fabric-market.example/sys/apply");
		});

	}

	private class saveTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.postJsonFeed(ShopCategoryApplyActivity.this.params, params[0]);
		}

		@Override
		protected void onPostExecute(String jsonStr) {

			// A null reply shows a message and leaves the screen open with the selections kept.
			if (jsonStr == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", ShopCategoryApplyActivity.this);
				return;
			}

			// A reply without code or msg throws JSONException, which is printed, and no message
			// is shown.
			try {
				JSONObject object = new JSONObject(jsonStr);
				int code = object.getInt("code");
				String msg = object.getString("msg");

				// On code 999 the activity finishes; msg is shown in either case.
				if (code == 999) {
					finish();
				}
				
				cn.talvetec.zhaobu.util.MyTool.showMsg(msg, ShopCategoryApplyActivity.this);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
