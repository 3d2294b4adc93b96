/*
 * Collects one photo and posts it, with the user id, as a product sheet. doCamera starts the
 * capture, and onActivityResult stores the photo as Base64 under "image0" in params and swaps the
 * camera placeholder for a preview. Whether the camera view is visible serves as the "no photo
 * yet" flag. doSave refuses while it is visible; otherwise it adds userId and posts the whole map.
 * Deleting the photo, or a reply with result 1, brings the placeholder back.
 */
package cn.talvetec.zhaobu.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellAddActivity extends BaseActivity {

	/**
	 * Shared by onActivityResult, doSave and saveTask, and posted as a whole. Deleting the photo
	 * or saving it hides the preview but leaves "image0" in the map, so only the camera-visibility
	 * check keeps it from being sent again.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selladd);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.selladd_common_title);
	}
	
	public void doSave(View v) {
		// The dialog is indeterminate and cannot be cancelled, so every path must dismiss it,
		// including the early return below.
		progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
		
		// The camera view is visible until a photo is taken, and again after deleting it or after
		// a successful save.
		if (findViewById(R.id.camera).getVisibility() == View.VISIBLE) {
			progressDialog.dismiss();
			MyTool.showMsg("请上传产品单", this);
			return;
		}
		
		// The fully qualified name picks the other MyTool, the one that holds the account, rather
		// than the imported one.
		int userId = cn.talvetec.zhaobu.a.global.util.MyTool.getAccount().getUserId();
		params.put("userId", userId);
		
		new saveTask().execute("https://app.fabric-market.example/user/sellImageAddSave");
	}
	
	/* 拍照 */
	public void doCamera(View v) {
		TakePhotoUtils2.takePhoto(SellAddActivity.this, 70, 99);
	}
	
	public void imageDel(View v) {
		final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setTitle("删除");
		normalDialog.setMessage("确认要删除吗？");
		normalDialog.setPositiveButton("删除",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					findViewById(R.id.camera).setVisibility(View.VISIBLE);
					findViewById(R.id.image).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.image)).setImageBitmap(null);
					dialog.dismiss();
				}
		});
		normalDialog.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		normalDialog.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the photo request is handled; a cancelled capture leaves
		// the form as it was.
		if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
			Bitmap bitmap = TakePhotoUtils2.onActivityResult(data);
			params.put("image0", ImageTool.bitmapToBase64(bitmap));
			
			findViewById(R.id.camera).setVisibility(View.GONE);
			findViewById(R.id.image).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		}
	}
	
	public void goBack(View v) {
		finish();
	}
	
	private class saveTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The varargs parameter hides the field, so the map is reached through
			// SellAddActivity.this.params; params[0] is the URL.
			return JSONTool.postJsonFeed(SellAddActivity.this.params, params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before the reply is checked, so the dialog closes on a network failure, on
			// bad JSON and on both results.
			progressDialog.dismiss();
			
			if (result == null) {
				MyTool.showMsg("网络连接失败", SellAddActivity.this);
				return;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				int result_int = jsonObject.getInt("result");
				// Only result 1 counts as success and resets the form; any other value keeps the
				// photo so it can be sent again.
				if (result_int == 1) {
					findViewById(R.id.camera).setVisibility(View.VISIBLE);
					findViewById(R.id.image).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.image)).setImageBitmap(null);
					MyTool.showMsg("提交成功", SellAddActivity.this);
				} else {
					MyTool.showMsg("提交失败", SellAddActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
