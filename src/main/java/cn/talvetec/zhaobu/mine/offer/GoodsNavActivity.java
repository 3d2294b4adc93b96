/*
 * Entry screen for publishing a product, with two buttons. One opens SellAddActivity directly. The
 * other, for a logged-in user only, shows a blocking progress dialog and asks the server for that
 * user's type status. The response decides the next screen: result 1 opens GoodsAddActivity with
 * the returned callbackString, and any other result opens ShopCategoryParentsActivity. The dialog
 * field is shared between the click handler and the task's completion.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.SellAddActivity;
import cn.talvetec.zhaobu.util.JSONTool;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsNavActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsnav);
		
		//初始化导航栏
		TextView nav_title = (TextView) findViewById(R.id.nav_title);
		nav_title.setText("发布产品");
		TextView nav_left = (TextView) findViewById(R.id.nav_left);
		nav_left.setText("返回");
		nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsNavActivity.this.finish();
			}
		});
		
		findViewById(R.id.addOffer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user is not logged in, the tap does nothing.
				if (MyTool.isLogin()) {
					Account_M account = MyTool.getAccount();
					// Indeterminate and not cancelable, so the user waits until onPostExecute
					// dismisses it.
					progressDialog = ProgressDialog.show(GoodsNavActivity.this, null, "数据处理中...", true, false);
					new dataTask().execute("http://app.cloth-trade.example/manage/getTypeStatus?userId=" + account.getUserId());
				}
			}
		});
		
		findViewById(R.id.addOfferPage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsNavActivity.this, SellAddActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private class dataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}
		
		@Override
		protected void onPostExecute(String jsonString) {
			// Dismissed first, so every outcome closes the dialog, including a network failure or
			// a parse error.
			progressDialog.dismiss();
			
			if (null == jsonString) {
				// A null feed is treated as a connection failure and reported to the user.
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", GoodsNavActivity.this);
				return;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// Both fields are required. A missing one throws JSONException, which is only
				// printed, and the user stays on this screen.
				int result = jsonObject.getInt("result");
				String callbackString = jsonObject.getString("callbackString");
				
				if (result == 1) {
					Intent intent = new Intent(GoodsNavActivity.this, GoodsAddActivity.class);
					// callbackString is handed on unchanged as the "param" extra.
					intent.putExtra("param", callbackString);
					startActivity(intent);
				} else {
					startActivity(new Intent(GoodsNavActivity.this, ShopCategoryParentsActivity.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
