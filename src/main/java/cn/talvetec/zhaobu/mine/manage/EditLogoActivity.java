/*
 * Lets the logged-in user set an avatar image from the gallery or camera and shows it. Credentials
 * go into params once in onCreate, and an optional "param" extra holding the current image path
 * starts logoTask at once. A returned photo is Base64-encoded, added as "logo" and posted by
 * saveLogoTask. On success, logoTask loads the new image and the activity result carries the new
 * path back to the caller. The progress dialog shown before a save stays open through the
 * follow-up download and is closed by logoTask.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditLogoActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	
	/**
	 * Username and password are put once and kept. "logo" is overwritten on each pick, so repeated
	 * uploads reuse the same credentials.
	 */
	private final Map<String, Object> params = new HashMap<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlogo);
		((TextView)findViewById(R.id.common_title)).setText("设置头像");
		
		if (MyTool.isLogin()) {
			Account_M account = MyTool.getAccount();
			String username = account.getUsername();
			String password = account.getPassword();
			params.put("username", username);
			params.put("password", password);
			
			String param = getIntent().getStringExtra("param");
			// With no current path there is no download and no dialog, and the image view stays as
			// laid out.
			if (cn.talvetec.zhaobu.util.MyTool.isNotEmpty(param)) {
				progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
				new logoTask().execute(findViewById(R.id._logo), param);
			}
			
			findViewById(R.id._gallery).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { TakePhotoUtils2.takePhotoFromGallery(EditLogoActivity.this); }
			});
			
			findViewById(R.id._camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { TakePhotoUtils2.takePhotoFromCamera(EditLogoActivity.this); }
			});
		} else cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
			// The dialog is dismissed here only when encoding gives null. Otherwise the save and
			// download tasks close it.
			progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
			Bitmap bitmap = TakePhotoUtils2.onActivityResult(data);
			String logo = ImageTool.bitmapToBase64(bitmap);
			if (logo != null) {
				params.put("logo", logo);
				new saveLogoTask().execute("https://app.fabric-market.example/manage/saveLogo");
			} else {
				progressDialog.dismiss();
				cn.talvetec.zhaobu.util.MyTool.showMsg("图片操作失败", this);
			}
		}
	}
	
	
	private class saveLogoTask extends AsyncTask<String, Void, String> {
		
		@Override protected String doInBackground(String... params) { return JSONTool.postJsonFeed(EditLogoActivity.this.params, String.valueOf(params[0])); }
		@Override protected void onPostExecute(String result) {
			if (result == null) {
				progressDialog.dismiss();
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditLogoActivity.this);
			} else try {
				JSONObject object = new JSONObject(result);
				int status = object.getInt("result");
				// The dialog is left open on success because the logoTask started here dismisses
				// it after the download.
				if (status == 1) {
					String logo = object.getString("callbackString");
					new logoTask().execute(findViewById(R.id._logo), logo);
					Intent data = new Intent();
					data.putExtra("logo", logo);
					// The result is set but the activity is not finished, so the caller receives
					// "logo" once the screen is left through goBack or back.
					setResult(RESULT_OK, data);
				} else {
					progressDialog.dismiss();
					cn.talvetec.zhaobu.util.MyTool.showMsg("头像上传失败", EditLogoActivity.this);
				}
			} catch (JSONException e) { progressDialog.dismiss(); e.printStackTrace(); }
		}
		
	}
	
	private class logoTask extends AsyncTask<Object, Void, Uri> {
		
		private ImageView imageView;
		private String dir = "logo/";
		private String url = "http://www.fabric-market.example/img/wap/logo/";
		
		/**
		 * Example: path "abc/y.png" gives file name "y.png", downloaded from url + "abc/y.png"
		 * into dir. Any other number of slashes gives null, and the view is left unchanged.
		 */
		@Override protected Uri doInBackground(Object... params) {
			Uri uri = null;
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
		@Override protected void onPostExecute(final Uri result) {
			// Dismisses unconditionally, so each execute must follow a ProgressDialog.show. Both
			// callers, onCreate and saveLogoTask, do this.
			progressDialog.dismiss();
			if (result != null && imageView != null) {
				imageView.setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(result));
				// Tapping the shown image opens ImagesActivity with a one-item list holding the
				// downloaded file's local path, passed as extra "param2".
				final ArrayList<String> paths = new ArrayList<>();
				paths.add(result.getPath());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditLogoActivity.this, ImagesActivity.class);
						intent.putExtra("param2", paths);
						startActivity(intent);
					}
				});
			}
		}
		
	}
	
	
	/**
	 * Public and taking a View so it can act as a click handler. Finishing here delivers any
	 * result set by saveLogoTask.
	 */
	public void goBack(View v) { finish(); }
	
}
