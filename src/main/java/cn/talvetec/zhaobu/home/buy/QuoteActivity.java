/*
 * Collects a quote for one purchase request and posts it to the server. The form holds a price,
 * price unit, invoice type, stock flag, brief text and contact fields, which are prefilled from
 * the logged-in account, plus up to three photos. Photos are added through TakePhotoUtils2 and
 * removed through a confirm dialog, and each change redraws the thumbnail row from bmList. doSave
 * checks the contact name and phone, then Base64-encodes the photos into the shared params map and
 * starts saveTask. saveTask reads that map on its background thread, so the map must be fully
 * built before execute is called.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报价
 */
public class QuoteActivity extends BaseActivity {

	/**
	 * Shown in doSave and dismissed only in saveTask.onPostExecute, so each save opens and closes
	 * exactly one dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Reused across saves by clearing it rather than reallocating it; saveTask reads it from its
	 * background thread.
	 */
	private Map<String, Object> params;
	private String priceUnit;// 价格单位
	/**
	 * 1 when the first invoice spinner entry is selected, 2 for any other entry.
	 */
	private int invoice = 1;// 发票类型
	/**
	 * 1 while the stock_1 radio button is checked, 0 for any other choice.
	 */
	private int stockId = 1;// 现货id
	/**
	 * buyId comes from the "param1" extra and defaults to 0; userId stays 0 when nobody is logged
	 * in.
	 */
	private int buyId, userId;
	/**
	 * Photos in shooting order; index i is shown on button image(i+1) and sent as key image(i).
	 */
	private List<Bitmap> bmList = new ArrayList<>();
	private ImageButton _camera, _image1,_image2,_image3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote);

		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.quote_common_title);

		buyId = this.getIntent().getIntExtra("param1", 0);

		RadioGroup stockGroup = (RadioGroup) findViewById(R.id._stock);
		stockGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (radioGroup.getCheckedRadioButtonId() == R.id.stock_1) {
					stockId = 1;
				} else {
					stockId = 0;
				}
			}
		});

		_camera = (ImageButton) findViewById(R.id.camera);
		_image1 = (ImageButton) findViewById(R.id.image1);
		_image2 = (ImageButton) findViewById(R.id.image2);
		_image3 = (ImageButton) findViewById(R.id.image3);

		// When not logged in, the contact fields keep whatever the layout provides and userId
		// stays 0.
		if (MyTool.isLogin()) {
			Account_M account = MyTool.getAccount();
			((TextView) findViewById(R.id._name)).setText(account.getContact());
			((TextView) findViewById(R.id._com)).setText(account.getComName());
			((TextView) findViewById(R.id._phone)).setText(account
					.getPhone());
			userId = account.getUserId();
		}

		Spinner spinnerPrice = (Spinner) findViewById(R.id.spinner_price);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item);
		String[] units = getResources().getStringArray(R.array.quote_units_price);
		for (String s : units) {
			adapter.add(s);
		}
		spinnerPrice.setAdapter(adapter);
		spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the raw label at the chosen index of the same array that filled the
				// adapter, e.g. position 2 gives units[2].
				String[] units = getResources().getStringArray(
						R.array.quote_units_price);
				priceUnit = units[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner spinnerInvoice = (Spinner) findViewById(R.id.spinner_invoice);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.spinner_item);
		String[] arrayInvoice=getResources().getStringArray(R.array.quote_units_invoice);
		for (String s : arrayInvoice) {
			adapter2.add(s);
		}
		spinnerInvoice.setAdapter(adapter2);
		spinnerInvoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 maps to invoice 1; any other position, e.g. 3, maps to 2.
				if(position==0){
					invoice=1;
				}else{
					invoice=2;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void goBack(View view) {
		this.finish();
	}

	public void doSave(View view) {
		TextView _price = (TextView) findViewById(R.id._price);
		TextView _brief = (TextView) findViewById(R.id._brief);

		TextView _name = (TextView) findViewById(R.id._name);
		TextView _com = (TextView) findViewById(R.id._com);
		TextView _phone = (TextView) findViewById(R.id._phone);

		String price = _price.getText().toString().trim();// 金额
		String brief = _brief.getText().toString().trim();// 简述

		String name = _name.getText().toString().trim();// 联系人
		String com = _com.getText().toString().trim();
		String phone = _phone.getText().toString().trim();

		// Only the contact name and phone are required; an empty price or brief is sent as an
		// empty string.
		if (name.equals("")) {
			AndroidUtils.showMsg("联系人不能为空");
		} else if (phone.equals("")) {
			AndroidUtils.showMsg("联系电话不能为空");
		} else {
			// Indeterminate and not cancelable, so the form cannot be used again until
			// onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(this, null, "数据处理中...",true, false);

			// Slots without a photo are sent as empty strings, so image0 to image2 are always
			// present. With two photos, image2 is "".
			String base64_0 = "";
			String base64_1 = "";
			String base64_2 = "";
			if(bmList.size()>0){
				base64_0=ImageTool.bitmapToBase64(bmList.get(0));
				if(bmList.size()>1){
					base64_1=ImageTool.bitmapToBase64(bmList.get(1));
					if(bmList.size()>2){
						base64_2=ImageTool.bitmapToBase64(bmList.get(2));
					}
				}
			}

			// Clearing the map drops keys from an earlier attempt before the fields are filled
			// again.
			if (params == null) {
				params = new HashMap<>();
			} else {
				params.clear();
			}
			params.put("userId", userId);
			params.put("buyId", buyId);// 采购id
			params.put("price", price);
			params.put("stockId", stockId);
			params.put("memo", brief);
			params.put("name", name);
			params.put("com", com);
			params.put("phone", phone);
			params.put("image0", base64_0);
			params.put("image1", base64_1);
			params.put("image2", base64_2);
			params.put("unit", priceUnit);// 订单金额单位
			params.put("invoice", invoice);

			saveTask task = new saveTask();
			// The URL is the task's only argument and arrives in doInBackground as url[0].
			task.execute("https://app.tradeapp.example/buy/quoteSave");
		}
	}
	
	public void imageDel(View view){
		// The button tag holds a 1-based slot number. Tag 2 removes index 1, the next photo moves
		// down into slot 2, and setImageLayout redraws the row.
		final int tag = Integer.parseInt(view.getTag().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除");
		builder.setMessage("确认要删除吗？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bmList.remove(tag-1);
				setImageLayout();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void imageAdd(View view){
		// The captured image comes back through onActivityResult, which appends it to bmList.
		TakePhotoUtils2.takePhoto(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2001: photo request started by TakePhotoUtils2.takePhoto
		if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
			Bitmap bm = TakePhotoUtils2.onActivityResult(data);
			bmList.add(bm);
			setImageLayout();
		}
	}
	
	/**
	 * Maps the photo count to visibility: the camera button stays visible while there are fewer
	 * than three photos, and slots 1 to n show the first n bitmaps. A count above three matches no
	 * branch and leaves the views as they are.
	 */
	private void setImageLayout(){
		if(bmList.size()==0){
			_camera.setVisibility(View.VISIBLE);
			_image1.setVisibility(View.GONE);
			_image2.setVisibility(View.GONE);
			_image3.setVisibility(View.GONE);
		}else if(bmList.size()==1){
			_camera.setVisibility(View.VISIBLE);
			_image1.setVisibility(View.VISIBLE);
			_image2.setVisibility(View.GONE);
			_image3.setVisibility(View.GONE);
			_image1.setImageBitmap(bmList.get(0));
		}else if(bmList.size()==2){
			_camera.setVisibility(View.VISIBLE);
			_image1.setVisibility(View.VISIBLE);
			_image2.setVisibility(View.VISIBLE);
			_image3.setVisibility(View.GONE);
			_image1.setImageBitmap(bmList.get(0));
			_image2.setImageBitmap(bmList.get(1));
		}else if(bmList.size()==3){
			_camera.setVisibility(View.GONE);
			_image1.setVisibility(View.VISIBLE);
			_image2.setVisibility(View.VISIBLE);
			_image3.setVisibility(View.VISIBLE);
			_image1.setImageBitmap(bmList.get(0));
			_image2.setImageBitmap(bmList.get(1));
			_image3.setImageBitmap(bmList.get(2));
		}
	}

	private class saveTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			// Sends the prepared params map to the URL and returns the raw reply; onPostExecute
			// treats null as no connection.
			return JSONTool.postJsonFeed(params, url[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch, so the dialog closes on success, on failure and on a
			// parse error.
			progressDialog.dismiss();
			if (result == null) {
				AndroidUtils.showMsg("网络连接失败");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// A reply without an integer "result" throws and lands in the catch below,
					// which only prints the stack trace and keeps the form open.
					int success = json.getInt("result");
					if (success == 1) {
						AndroidUtils.showMsg("提交成功，等待管理员审核");
						// The screen closes only on result 1; any other value keeps the form so it
						// can be sent again.
						finish();
					} else {
						AndroidUtils.showMsg("提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
