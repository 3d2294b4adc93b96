/*
 * Shows one company's shop profile. onCreate reads the shop owner's id from the "param" extra and
 * starts dataTask to fetch the profile JSON. When a different logged-in user opens the page,
 * onCreate also posts a visitor record through recordTask. dataTask fills the text views, shows
 * the call button when a phone number exists, and starts logoTask. logoTask downloads the logo and
 * makes it open in ImagesActivity when tapped. retry repeats the fetch after a failure, and doCall
 * dials whatever number dataTask put in the phone view.
 */
package cn.talvetec.zhaobu.factory;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity {
	
	/**
	 * Shop owner's id. It is 0 when the "param" extra is absent, and 0 also skips the visitor
	 * record.
	 */
	private int userId;
	/**
	 * Request body for the visitor record. onCreate must fill it before starting recordTask,
	 * because recordTask reads this field instead of taking the body as an argument.
	 */
	private HashMap<String, Object> recordParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_shop);
		
		TextView titleTxt = (TextView) findViewById(R.id.common_title);
		titleTxt.setText("旺铺信息");
		
		Intent intent = getIntent();
		userId = intent.getIntExtra("param", 0);
		
		new dataTask().execute("http://app.fabric.example/front/purShop?int1=" + userId);
		
		// 访客
		if (userId > 0 && MyTool.isLogin()) {
			// 如果自己，不统计
			int myUserId = MyTool.getAccount().getUserId();
			// A user viewing their own shop is not counted, so the record is only posted when the
			// two ids differ.
			if (myUserId != userId) {
				recordParams = new HashMap<String, Object>();
				recordParams.put("userId", userId);
				recordParams.put("visitorId", myUserId);
				
				new recordTask().execute("http://app.fabric.example/record/visitor");
			}
		}
	}
	
	public void doCall(View view) {
		// Reads the number back from the view that dataTask filled. dataTask only shows the call
		// button when that number is non-empty.
		String phone = ((TextView) findViewById(R.id._phone)).getText()
				.toString();
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}
	
	/**
	 * Brings back the loading indicator and hides the failure views, which reverses what dataTask
	 * shows on a null response, and then repeats the same request.
	 */
	public void retry(View view) {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.loadfail).setVisibility(View.GONE);
		findViewById(R.id.loadretry).setVisibility(View.GONE);
		
		new dataTask().execute("http://app.fabric.example/front/purShop?int1=" + userId);
	}
	
	public void goBack(View view) {
		finish();
	}
	
	// 获取公司数据
    private class dataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}
		
		@Override
		protected void onPostExecute(String response) {
			// 判断是否成功
			if (response == null) {
				// A null response counts as a failed fetch. Only the loading area changes, so the
				// retry control becomes reachable.
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
				findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
				return;
			}
			
			// The content area is shown before parsing. If a key is missing, getString or getInt
			// throws, and every field after that key keeps its layout default.
			findViewById(R.id.layout_load).setVisibility(View.GONE);
			findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			
			try {
				JSONObject com = new JSONObject(response);
				// logo图片
				String logo = com.getString("str4");
				// 公司名称
				String name = com.getString("str5");
				// 是否VIP
				int vip = com.getInt("int2");
				
				// With no logo path, no download starts and the layout's own image stays.
				if (logo != null && !logo.isEmpty()) {
					// 获取图片
					new logoTask().execute(logo);
				}
				
				// An empty or missing company name is replaced by a fixed placeholder text.
				if (name == null || name.isEmpty()) {
					name = "未公开";
				}
				final TextView comText = (TextView) findViewById(R.id._com);
				comText.setText(name);
				
				if (vip == 1) {
					findViewById(R.id._vip).setVisibility(View.VISIBLE);
				}
				
				// 联系人
				String people = com.getString("str1");
				// 联系电话
				String phone = com.getString("str2");
				// 公司地址
				String address = com.getString("str7");
				
				TextView peopleText = (TextView) findViewById(R.id._contact);
				peopleText.setText(people);
				
				TextView phoneTxt = (TextView) findViewById(R.id._phone);
				phoneTxt.setText(phone);
				
				TextView addressTxt = (TextView) findViewById(R.id._address);
				addressTxt.setText(address);
				// The call button stays hidden unless a non-empty phone was received, so doCall
				// only runs with a real number in the view.
				if (phone != null && !phone.isEmpty()) {
					findViewById(R.id._call).setVisibility(View.VISIBLE);
				}
				
				// 主营行业
				String major = com.getString("str6");
				TextView majorTxt = (TextView) findViewById(R.id._major);
				majorTxt.setText(major);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
    }
	
    private class logoTask extends AsyncTask<String, Void, Uri> {

		@Override
		protected Uri doInBackground(String... params) {
			Uri uri = null;
			// logo 路径
			String logo = params[0];
			// The download URL uses the whole logo path, while the local folder comes from its
			// first segment. For example, "ab/x.png" is fetched from the base URL plus "ab/x.png"
			// and saved as "x.png" under "logo/ab/".
			String url = "http://www.fabric.example/img/wap/logo/" + logo;
			// 分离出文件名
			String[] groups = logo.split("/");
			// Only a path with exactly two segments is fetched. Any other shape returns null, and
			// onPostExecute then leaves the logo untouched.
			if (groups.length == 2) {
				String fileName = groups[1];
				uri = ImageTool.getImage(url, "logo/" + groups[0] + "/", fileName);			
			}
			
			return uri;
		}
		
		@Override
		protected void onPostExecute(Uri uri) {
			if (uri != null) {
				// 已获取到图片，显示并增加查看大图功能
				ImageView logoImg = ((ImageView) findViewById(R.id._logo));
           		logoImg.setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(uri));
           		
           		// ImagesActivity receives a one-element list of local file paths under "param2".
           		final ArrayList<String> paths = new ArrayList<String>();
           		paths.add(uri.getPath());
           		findViewById(R.id._logo).setOnClickListener(new View.OnClickListener() {

		    		@Override
		    		public void onClick(View v) {
		    			// 查看大图
		    			Intent intent = new Intent(ShopActivity.this, ImagesActivity.class);
		    			intent.putExtra("param2", paths);
		    			startActivity(intent);
		    		}
           		});
			}
		}
    }
    
    private class recordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The server's reply is returned but nothing consumes it, because this task has no
			// onPostExecute.
			return JSONTool.postJsonFeed(recordParams, params[0]);
		}
    }
}
