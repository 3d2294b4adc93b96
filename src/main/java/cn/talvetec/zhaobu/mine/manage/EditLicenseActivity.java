/*
 * Shows the logged-in user's business licence image and lets them replace it. onCreate reads the
 * account, shows a progress dialog and starts dataTask. dataTask fetches the shop record, starts
 * licenseTask to download and display the stored image, and only then wires the two tap targets to
 * the photo picker. A picked photo comes back through onActivityResult, is Base64-encoded and
 * posted by editTask with the stored username and password. On a success status, the returned
 * image path is loaded through licenseTask again.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditLicenseActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	
	/**
	 * Request body for editTask. It is rebuilt on every pick, so each upload carries exactly
	 * username, password and license.
	 */
	private final Map<String, Object> params = new HashMap<>();
	/**
	 * Kept from onCreate because onActivityResult needs them later. They stay null when the user
	 * is not logged in.
	 */
	private String username, password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlicense);
		((TextView)findViewById(R.id.nav_title)).setText("营业执照");
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a login, no request is made, no dialog is created and no click handler is ever
		// attached, so nothing can be uploaded.
		if (MyTool.isLogin()) {
			Account_M account = MyTool.getAccount();
			int userId = account.getUserId();
			username = account.getUsername();
			password = account.getPassword();
			
			progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
			new dataTask(this).execute("http://app.fabric-market.example/manage/shopManageInfo?userId=" + userId);
		} else cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
			Bitmap bitmap = TakePhotoUtils2.onActivityResult(data);
			String license = ImageTool.bitmapToBase64(bitmap);
			// Clearing first drops the previous pick's license value before the three keys are put
			// again.
			params.clear();
			params.put("username", username);
			params.put("password", password);
			params.put("license", license);
			new editTask(this).execute("https://app.fabric-market.example/manage/saveLicense");
		}
	}
	
	
	private class dataTask extends WeakAsyncTask<String, Void, String, Activity> {
		
		public dataTask(Activity target) { super(target); }
		/**
		 * params[0] is the single URL given to execute. A null result marks a failed request,
		 * which uiTask reports before closing the screen.
		 */
		@Override protected String backgroundTask(Activity activity, String... params) { return JSONTool.readJSONFeed(params[0]); }
		@Override protected void uiTask(final Activity activity, String result) {
			progressDialog.dismiss();
			if (result == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditLicenseActivity.this);
				finish();
			} else {
				try {
					JSONObject object = new JSONObject(result);
					// getString throws when the key is missing. The catch below then skips
					// attaching the click handlers, so the image cannot be replaced.
					String license = object.getString("license");
					if (cn.talvetec.zhaobu.util.MyTool.isNotEmpty(license))
						new licenseTask(EditLicenseActivity.this).execute(findViewById(R.id._license), license);
					
					// Handlers are attached only after the record parsed, so an upload cannot
					// start before the current licence has been read.
					findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) { TakePhotoUtils2.takePhoto(EditLicenseActivity.this, 2, 3); }
					});
					findViewById(R.id._license).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) { TakePhotoUtils2.takePhoto(EditLicenseActivity.this, 2, 3); }
					});
				} catch (JSONException e) { e.printStackTrace(); }
			}
		}
	}
	
	private class licenseTask extends WeakAsyncTask<Object, Void, Uri, Activity> {
		
		private ImageView imageView;
		private String dir = "license/";
		private String url = "http://www.fabric-market.example/img/wap/license/";
		
		public licenseTask(Activity target) { super(target); }
		/**
		 * Example: path "abc/x.jpg" splits into two parts, so "x.jpg" is the file name, the image
		 * is fetched from url + "abc/x.jpg" and stored under dir. A path with no slash, or with
		 * two, gives null, and nothing is shown.
		 */
		@Override protected Uri backgroundTask(Activity activity, Object... params) {
			Uri uri = null;
			// The view is kept on the task so uiTask can reach it after the download. Each execute
			// builds a fresh task, so the field is never shared.
			imageView = (ImageView) params[0];
			String path = (String) params[1];
			String url2 = url + path;
			String[] split = path.split("/");
			if (split.length == 2) {
				String name = split[1];
				uri = ImageTool.getImage(url2, dir, name);
			}
			return uri;
		}
		@Override protected void uiTask(Activity activity, Uri result) {
			if (result != null && imageView != null)
				imageView.setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(result));
		}
		
	}
	
	private class editTask extends WeakAsyncTask<Object, Void, String, Activity> {
		
		public editTask(Activity target) { super(target); }
		/**
		 * Posts the activity's params map, not the varargs. The varargs only carry the URL.
		 */
		@Override protected String backgroundTask(Activity activity, Object... params) { return JSONTool.postJsonFeed(EditLicenseActivity.this.params, String.valueOf(params[0])); }
		@Override protected void uiTask(Activity activity, String result) {
			progressDialog.dismiss();
			if (result == null)
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditLicenseActivity.this);
			else try {
				JSONObject object = new JSONObject(result);
				int status = object.getInt("result");
				// Status 1 is success. callbackString holds the new relative path, which goes
				// through the same two-part split rule in licenseTask.
				if (status == 1) {
					String name = object.getString("callbackString");
					if (cn.talvetec.zhaobu.util.MyTool.isNotEmpty(name))
						new licenseTask(activity).execute(findViewById(R.id._license), name);
				} else cn.talvetec.zhaobu.util.MyTool.showMsg("上传失败", EditLicenseActivity.this);
			} catch (JSONException e) { e.printStackTrace(); }
		}
		
	}
	
}
