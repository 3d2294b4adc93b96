/*
 * Edits one showcase photo entry: its title, order number and image. onCreate copies the entry's
 * id, order and title from intent extras into params and onto the screen, then imageTask downloads
 * the existing image. Picking a new photo only swaps the displayed image and stores its Base64 in
 * params. Nothing is sent until the save button runs doSave, which validates the fields and posts
 * params through saveTask. A success status returns RESULT_OK and closes the screen.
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
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditShowActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	
	private Map<String, Object> params = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editshow);
		((TextView)findViewById(R.id.nav_title)).setText("展示");
		
		// Missing extras give 0 for photoId and orderNo, and null for title and photo.
		int photoId = getIntent().getIntExtra("photoId", 0);
		int orderNo = getIntent().getIntExtra("orderNo", 0);
		String title = getIntent().getStringExtra("title");
		String photo = getIntent().getStringExtra("photo");
		
		if (MyTool.isLogin()) {
			Account_M account = MyTool.getAccount();
			String username = account.getUsername();
			String password = account.getPassword();
			params.put("username", username);
			params.put("password", password);
			
			params.put("photoId", photoId);
			params.put("orderNo", orderNo);
			params.put("title", title);
			((TextView)findViewById(R.id._title)).setText(title);
			((TextView)findViewById(R.id._dOrder)).setText(String.valueOf(orderNo));
			progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
			// If this download fails, imageTask closes the screen, so an entry whose image cannot
			// be fetched cannot be edited here.
			new imageTask().execute(photo);
			// The save and re-pick handlers are attached only for a logged-in user.
			setClick();
		} else cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
		
		// The back handler is attached regardless of login, so the screen can always be left.
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
	}
	
	private void setClick() {
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {doSave();}
		});
		
		findViewById(R.id._photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {TakePhotoUtils2.takePhoto(EditShowActivity.this, 4, 3);}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
			Bitmap bitmap = TakePhotoUtils2.onActivityResult(data);
			String photo = ImageTool.bitmapToBase64(bitmap);
			// "photo" enters params only after a pick. Without one, the posted map has no photo
			// key.
			if (photo != null && !photo.isEmpty())
			params.put("photo", photo);
			((ImageView)findViewById(R.id._photo)).setImageBitmap(bitmap);
		}
	}
	
	private void doSave() {
		String title = ((TextView)findViewById(R.id._title)).getText().toString().trim();
		String dOrder = ((TextView)findViewById(R.id._dOrder)).getText().toString().trim();
		// Checks run in order, and the first failure shows a message and sends nothing. Example: "
		// 7 " trims to "7", passes isInt and is posted as Integer 7, while an empty field stops at
		// the second check.
		if (title.isEmpty()) cn.talvetec.zhaobu.util.MyTool.showMsg("标题不能为空", this);
		else if (dOrder.isEmpty()) cn.talvetec.zhaobu.util.MyTool.showMsg("序号不能为空", this);
		else if (!cn.talvetec.zhaobu.util.MyTool.isInt(dOrder)) cn.talvetec.zhaobu.util.MyTool.showMsg("序号不符合规则", this);
		else {
			progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
			// These overwrite the values put in onCreate with the edited text. photoId and the
			// credentials stay as set there.
			params.put("title", title);
			params.put("orderNo", Integer.parseInt(dOrder));
			new saveTask().execute("https://app.fabric-market.example/manage/editShow");
		}
	}
	
	private class imageTask extends AsyncTask<String, Void, Uri> {
		
		@Override protected Uri doInBackground(String... params) {
			String path = params[0];
			String name;
			// Example: path "abc/x.jpg" gives file name "x.jpg", cached under "show/". A path of
			// any other shape gives null, which closes the screen in onPostExecute.
			String url = "http://www.fabric-market.example/company/photo/" + path;
			Uri uri = null;
			String[] split = path.split("/");
			if (split.length == 2) {
				name = split[1];
				uri = ImageTool.getImage(url, "show/", name);
			}
			return uri;
		}
		@Override protected void onPostExecute(Uri result) {
			progressDialog.dismiss();
			if (result != null) {
				((ImageView)findViewById(R.id._photo)).setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(result));
			} else { cn.talvetec.zhaobu.util.MyTool.showMsg("图片加载失败", EditShowActivity.this); finish(); }
		}
		
	}
	
	private class saveTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Posts the shared params map. The varargs carry only the URL.
		 */
		@Override protected String doInBackground(String... params) { return JSONTool.postJsonFeed(EditShowActivity.this.params, String.valueOf(params[0])); }
		@Override protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result == null) {
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditShowActivity.this);
			} else try {
				JSONObject object = new JSONObject(result);
				int status = object.getInt("result");
				// On any status other than 1, the screen stays open with the entered values, so
				// the user can retry.
				if (status == 1) {
					setResult(RESULT_OK);
					finish();
				} else {
					cn.talvetec.zhaobu.util.MyTool.showMsg("保存失败", EditShowActivity.this);
				}
			} catch (JSONException e) { e.printStackTrace(); }
		}
		
	}
}
