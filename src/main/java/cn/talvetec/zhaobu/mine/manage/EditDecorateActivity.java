/*
 * Lets a logged-in user manage a shop's decoration images: one header image, a list of mid-banners
 * shown in bannerView, and a list of banners shown in flashView. onCreate fetches the current
 * image names through dataTask, which fills in the image rows and attaches the tap and long-press
 * handlers. A tap records the target slot in itemType, editType and selectedKey and starts photo
 * capture. onActivityResult then encodes the photo and posts it through addTask or editTask, while
 * a confirmed long press posts through delTask. Every request uses the shared params map, and the
 * tasks read the three slot fields when they finish, so one request should finish before the next
 * one starts.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class EditDecorateActivity extends BaseActivity{
	/**
	 * Request body for addTask, editTask and delTask. Each caller clears it and puts the
	 * credentials back before starting a task, so keys from an earlier request are not sent again.
	 */
	private final Map<String, Object> params=new HashMap<String, Object>();
	/**
	 * incrementKey starts at 1 and gives each image row its own key, which is never reused because
	 * it only grows. itemType is 0 for the header, 1 for a mid-banner and 2 for a banner. editType
	 * is 0 to add a new row and 1 to replace one. selectedKey is the row being replaced or
	 * deleted.
	 */
	private int incrementKey=1,itemType=0,editType=0,selectedKey=0;
	/**
	 * imageViewCaches and imageCaches share the same keys: a row key maps to that row's button
	 * here and to its last known server image name in imageCaches.
	 */
	private final Map<Integer, ImageButton> imageViewCaches=new HashMap<Integer, ImageButton>();
	private final Map<Integer, String> imageCaches=new HashMap<Integer, String>();
	/**
	 * editHeader is null or empty while the default header drawable is shown. username and
	 * password are copied from the account in onCreate and sent with every post.
	 */
	private String editHeader,username,password;
	/**
	 * Reassigned each time a blocking request starts; the finishing task's onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editdecorate);
		
		((TextView)findViewById(R.id.nav_title)).setText("装饰");
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The tap and long-press handlers are attached only in dataTask, so when the user is not
		// logged in the screen shows a message and its views do nothing.
		if(MyTool.isLogin()){
			Account_M account=MyTool.getAccount();
			int userId=account.getUserId();
			username=account.getUsername();
			password=account.getPassword();
			// The dialog is indeterminate and cannot be cancelled by the user, so it blocks the
			// screen until dataTask dismisses it.
			progressDialog=ProgressDialog.show(this, null, "数据处理中...", true, false);
			new dataTask().execute(new String[]{"http://app.fabricshop.example/manage/shopManageInfo?userId="+userId});
		}else{
			cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Other request codes and cancelled captures are ignored. Whichever click handler started
		// the capture has already set the slot fields that choose the endpoint below.
		if(requestCode==TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO&&resultCode==RESULT_OK){
			Bitmap bitmap=TakePhotoUtils2.onActivityResult(it);
			String base64=ImageTool.bitmapToBase64(bitmap);
			
			// Clearing the map first drops keys such as oldBanner that a previous request left
			// behind.
			params.clear();
			params.put("username", username);
			params.put("password", password);
			
			// The header always goes through the replace endpoint, whatever editType is.
			if(itemType==0){
				params.put("header", base64);
				new editTask().execute("https://app.fabricshop.example/manage/saveHeader");
			}else if(itemType==1){
				// editType 0 posts a new image, and addTask appends a row once the server returns
				// its name. editType 1 also sends the old name stored at selectedKey, so the
				// server knows which image to replace.
				if(editType==0){
					params.put("midBanner", base64);
					new addTask().execute("https://app.fabricshop.example/manage/addMidBanner");
				}else if(editType==1){
					params.put("midBanner", base64);
					params.put("oldMidBanner", imageCaches.get(selectedKey));
					new editTask().execute("https://app.fabricshop.example/manage/editMidBanner");
				}
			}else if(itemType==2){
				if(editType==0){
					params.put("banner", base64);
					new addTask().execute("https://app.fabricshop.example/manage/addBanner");
				}else if(editType==1){
					params.put("banner", base64);
					params.put("oldBanner", imageCaches.get(selectedKey));
					new editTask().execute("https://app.fabricshop.example/manage/editBanner");
				}
			}
		}
	}
	
	/**
	 * Appends a mid-banner row to bannerView, starts loading its picture, and registers the row in
	 * both caches under a fresh key. It runs for each name loaded at start and again after each
	 * successful add.
	 */
	private void addBanner(final String name){
		LinearLayout bannerView=(LinearLayout)findViewById(R.id.bannerView);
		LinearLayout.LayoutParams _params;

		// Gives the row a 10dp top margin, converted to pixels for this screen's density.
		int dp10=cn.talvetec.zhaobu.util.MyTool.dp2px(this, 10.0F);
		ImageButton imageView=new ImageButton(this);
		_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_params.topMargin=dp10;
		imageView.setLayoutParams(_params);
		imageView.setAdjustViewBounds(true);

		bannerView.addView(imageView);
		// The picture appears only if the name has exactly one '/' (see bannerTask); otherwise the
		// button stays empty but is still registered.
		new bannerTask().execute(imageView,name);
		// Each listener below captures its own final copy of the key, so every row keeps its key
		// while incrementKey moves on.
		final int currentKey=incrementKey++;
		
		imageCaches.put(currentKey, name);
		imageViewCaches.put(currentKey, imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 修改图片
				// Records which row is being replaced before the camera opens; onActivityResult
				// reads these values when the photo comes back.
				itemType=1;
				editType=1;
				selectedKey=currentKey;
				TakePhotoUtils2.takePhoto(EditDecorateActivity.this,15,4);
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditDecorateActivity.this);
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						itemType=1;
						// Setting selectedKey here lets delTask remove exactly this row when the
						// server confirms.
						selectedKey=currentKey;
						params.clear();
						params.put("username", username);
						params.put("password", password);
						// The name is read when the user confirms, so a replacement made earlier
						// in the session is already reflected.
						params.put("oldMidBanner", imageCaches.get(currentKey));
						progressDialog=ProgressDialog.show(EditDecorateActivity.this, null, "数据处理中...", true, false);
						new delTask().execute(new String[]{"https://app.fabricshop.example/manage/delMidBanner"});
				    }
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				    }
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
				// Returning true consumes the long press, so the tap listener does not also start
				// a capture.
				return true;
			}
		});
	}
	
	/**
	 * Works like addBanner but for flashView, with itemType 2 and the banner endpoints and keys.
	 */
	private void addFlash(final String name){
		LinearLayout flashView=(LinearLayout)findViewById(R.id.flashView);
		LinearLayout.LayoutParams _params;
		
		int dp10=cn.talvetec.zhaobu.util.MyTool.dp2px(this, 10.0F);
		ImageButton imageView=new ImageButton(this);
		_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_params.topMargin=dp10;
		imageView.setLayoutParams(_params);
		imageView.setAdjustViewBounds(true);
		
		flashView.addView(imageView);
		new bannerTask().execute(imageView,name);
		// Keys are shared with mid-banner rows. For example, two midBanners take keys 1 and 2, so
		// the first banner gets key 3.
		final int currentKey=incrementKey++;
		
		imageCaches.put(currentKey, name);
		imageViewCaches.put(currentKey, imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 修改图片
				itemType=2;
				editType=1;
				selectedKey=currentKey;
				TakePhotoUtils2.takePhoto(EditDecorateActivity.this,15,4);
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditDecorateActivity.this);
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						itemType=2;
						selectedKey=currentKey;
						params.clear();
						params.put("username", username);
						params.put("password", password);
						params.put("oldBanner", imageCaches.get(currentKey));
						progressDialog=ProgressDialog.show(EditDecorateActivity.this, null, "数据处理中...", true, false);
						new delTask().execute(new String[]{"https://app.fabricshop.example/manage/delBanner"});
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		});
	}
	
	/**
	 * Fetches the shop's current header and image lists, then builds the rows and attaches the
	 * edit handlers. A null result shows a failure message and closes the screen.
	 */
	private class dataTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String[] params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if(result==null){
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditDecorateActivity.this);
				EditDecorateActivity.this.finish();
			}else{
				JSONObject json=null;
				try {
					json=new JSONObject(result);
					
					// getString throws when a key is absent. The catch below only logs it, so any
					// handlers and rows after that point are not set up.
					String header=json.getString("header");
					// An empty header leaves the layout's default image shown and editHeader null,
					// which later blocks deletion.
					if(cn.talvetec.zhaobu.util.MyTool.isNotEmpty(header)){
						new headerTask().execute(findViewById(R.id._editHeader),header);
						editHeader=header;
					}
					findViewById(R.id._editHeader).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							itemType=0;
							editType=1;
							TakePhotoUtils2.takePhoto(EditDecorateActivity.this,15,4);
						}
					});
					
					findViewById(R.id._editHeader).setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// The default image has no server name, so there is nothing to delete.
							if(cn.talvetec.zhaobu.util.MyTool.isEmpty(editHeader)){
								cn.talvetec.zhaobu.util.MyTool.showMsg("默认图片不能删除", EditDecorateActivity.this);
							}else{
								AlertDialog.Builder builder = new AlertDialog.Builder(EditDecorateActivity.this);
								builder.setMessage("确定要删除吗？");
								builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										progressDialog=ProgressDialog.show(EditDecorateActivity.this, null, "数据处理中...", true, false);
										params.clear();
										params.put("username", username);
										params.put("password", password);
										params.put("oldHeader", editHeader);
										itemType=0;
										new delTask().execute(new String[]{"https://app.fabricshop.example/manage/delHeader"});
									}
								});
								
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
								    }
								});
								
								AlertDialog dialog = builder.create();
								dialog.show();
							}
							return true;
						}
					});
					
					findViewById(R.id._addBanner).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							itemType=1;
							editType=0;
							TakePhotoUtils2.takePhoto(EditDecorateActivity.this,15,4);
						}
					});
					
					// midBanners is a semicolon-separated list. For example, "s/a.jpg;s/b.jpg"
					// produces two rows, added in that order.
					String midBanner=json.getString("midBanners");
					if(cn.talvetec.zhaobu.util.MyTool.isNotEmpty(midBanner)){
						String[] names=midBanner.split(";");
						for(int i=0;i<names.length;i++){
							String name=names[i];
							addBanner(name);
						}
					}
					
					findViewById(R.id._addFlash).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							itemType=2;
							editType=0;
							TakePhotoUtils2.takePhoto(EditDecorateActivity.this,15,4);
						}
					});
					String flash=json.getString("banners");
					if(cn.talvetec.zhaobu.util.MyTool.isNotEmpty(flash)){
						String[] names=flash.split(";");
						for(int i=0;i<names.length;i++){
							String name=names[i];
							addFlash(name);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Downloads a header image in the background and sets it on the given view. The view is kept
	 * in a field so that onPostExecute, running on the UI thread, can reach it.
	 */
	private class headerTask extends AsyncTask<Object, Void, Uri>{
		private ImageView imageView;
		private String
			dir="header/";
		private String
			url="http://www.fabricshop.example/img/wap/head/";
		
		@Override
		protected Uri doInBackground(Object... objs) {
			imageView=(ImageView)objs[0];
			String path=(String)objs[1];
			String urlPath=url+path;
			// The path must split on '/' into exactly two parts. For example, "s/a.jpg" is fetched
			// from url+"s/a.jpg" and stored as "a.jpg" under dir. Any other shape returns null and
			// leaves the view unchanged.
			String[] parts=path.split("/");
			if(parts.length==2){
				String filename=parts[1];
				return ImageTool.getImage(urlPath, dir, filename);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Uri uri) {
			if(uri!=null&&imageView!=null){
				imageView.setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(uri));
			}
		}
	}
	
	/**
	 * Same download-and-show flow as headerTask, using the banner address and the banner/ cache
	 * folder. It is used for newly shown rows of both lists and for replaced mid-banners.
	 */
	private class bannerTask extends AsyncTask<Object, Void, Uri>{
		private ImageView imageView;
		private String
			dir="banner/";
		private String
			url="http://www.fabricshop.example/img/wap/banner/";
		
		@Override
		protected Uri doInBackground(Object... objs) {
			imageView=(ImageView)objs[0];
			String path=(String)objs[1];
			String urlPath=url+path;
			String[] parts=path.split("/");
			if(parts.length==2){
				String filename=parts[1];
				return ImageTool.getImage(urlPath, dir, filename);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Uri uri) {
			if(uri!=null&&imageView!=null){
				imageView.setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(uri));
			}
		}
	}
	
	/**
	 * Same flow again with the banner address but the flash/ folder; editTask uses it for replaced
	 * banners.
	 */
	private class flashTask extends AsyncTask<Object, Void, Uri>{
		private ImageView imageView;
		private String
			dir="flash/";
		private String
			url="http://www.fabricshop.example/img/wap/banner/";
		
		@Override
		protected Uri doInBackground(Object... objs) {
			imageView=(ImageView)objs[0];
			String path=(String)objs[1];
			String urlPath=url+path;
			String[] parts=path.split("/");
			if(parts.length==2){
				String filename=parts[1];
				return ImageTool.getImage(urlPath, dir, filename);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Uri uri) {
			if(uri!=null&&imageView!=null){
				imageView.setImageBitmap(cn.talvetec.zhaobu.util.MyTool.getImage(uri));
			}
		}
	}
	
	/**
	 * Posts a new image. When "result" is 1, it appends a row named by callbackString to the list
	 * chosen by itemType.
	 */
	private class addTask extends AsyncTask<Object, Void, String>{
		@Override
		protected String doInBackground(Object... params) {
			// params[0] is the endpoint URL. The qualified this is needed because this parameter
			// hides the activity's params field.
			return JSONTool.postJsonFeed(EditDecorateActivity.this.params, String.valueOf(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if(result==null){
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditDecorateActivity.this);
			}else{
				JSONObject json=null;
				try {
					json=new JSONObject(result);
					// Any value other than 1 shows an upload-failure message. A missing key
					// throws, and the exception is only logged.
					int flag=json.getInt("result");
					if(flag==1){
						if(itemType==1){
							String name=json.getString("callbackString");
							addBanner(name);
						}else if(itemType==2){
							String name=json.getString("callbackString");
							addFlash(name);
						}
					}else{
						cn.talvetec.zhaobu.util.MyTool.showMsg("上传失败", EditDecorateActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts a replacement image. On success, callbackString becomes the slot's new name, and the
	 * picture is reloaded into the same view.
	 */
	private class editTask extends AsyncTask<Object, Void, String>{
		@Override
		protected String doInBackground(Object... params) {
			return JSONTool.postJsonFeed(EditDecorateActivity.this.params, String.valueOf(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if(result==null){
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditDecorateActivity.this);
			}else{
				JSONObject json=null;
				try {
					json=new JSONObject(result);
					int flag=json.getInt("result");
					if(flag==1){
						String name=json.getString("callbackString");
						// itemType and selectedKey are read when the task finishes, so they still
						// need to describe the slot that started the request.
						if(itemType==0){
							editHeader=name;
							new headerTask().execute(findViewById(R.id._editHeader),name);
						}else if(itemType==1){
							// Updating the cached name means a later delete or replace sends the
							// server's current name.
							imageCaches.put(selectedKey, name);
							new bannerTask().execute(imageViewCaches.get(selectedKey),name);
						}else if(itemType==2){
							imageCaches.put(selectedKey, name);
							new flashTask().execute(imageViewCaches.get(selectedKey),name);
						}
					}else{
						cn.talvetec.zhaobu.util.MyTool.showMsg("上传失败", EditDecorateActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts a deletion and, when "result" is 1, removes the slot chosen by itemType and
	 * selectedKey.
	 */
	private class delTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			return JSONTool.postJsonFeed(EditDecorateActivity.this.params, String.valueOf(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if(result==null){
				cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditDecorateActivity.this);
			}else{
				JSONObject json=null;
				try {
					json=new JSONObject(result);
					int flag=json.getInt("result");
					if(flag==1){
						if(itemType==0){
							// Resetting editHeader makes a later long press refuse deletion until
							// a new header is uploaded.
							editHeader=null;
							((ImageView)findViewById(R.id._editHeader)).setImageResource(R.drawable.header);
						}else if(itemType==1){
							LinearLayout bannerView=(LinearLayout)findViewById(R.id.bannerView);
							// The view and both map entries are removed together, and the key is
							// never handed out again.
							bannerView.removeView(imageViewCaches.get(selectedKey));
							imageViewCaches.remove(selectedKey);
							imageCaches.remove(selectedKey);
						}else if(itemType==2){
							LinearLayout flashView=(LinearLayout)findViewById(R.id.flashView);
							flashView.removeView(imageViewCaches.get(selectedKey));
							imageViewCaches.remove(selectedKey);
							imageCaches.remove(selectedKey);
						}
					}else{
						cn.talvetec.zhaobu.util.MyTool.showMsg("删除失败", EditDecorateActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
