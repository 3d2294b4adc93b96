/*
 * Shows the details of one quote, whose id comes in as the int extra "param". onCreate and retry
 * start a task that fetches the quote as JSON; a null reply shows the failure views, and any other
 * reply swaps the loading layout for the content layout and fills the text views. If the first
 * image name is non-empty, the names are turned into photo URLs and a second task downloads up to
 * three bitmaps into a Gallery. Tapping a gallery item puts the bitmap list and the tapped
 * position on the application object and opens SliderActivity, which picks them up from there.
 */
package cn.talvetec.zhaobu.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.common.adapter.GalleryPagerAdapter;
import cn.talvetec.zhaobu.home.buy.SliderActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteDetailActivity extends BaseActivity {

	private int quoteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotedetail);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.quoteDetail_common_title);
		
		Intent intent = getIntent();
		// A missing extra gives 0, and the request is still sent with quoteId=0.
		quoteId = intent.getIntExtra("param", 0);
		
		new dataTask().execute("http://app.fabric-market.example/user/quoteDetail?quoteId=" + quoteId);
	}

	/* 加载失败重试 */
	public void retry(View v) {
		// Resets the loading views to their first state before asking again with the quoteId kept
		// from onCreate.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.loadfail).setVisibility(View.GONE);
		findViewById(R.id.loadretry).setVisibility(View.GONE);
		
		new dataTask().execute("http://app.fabric-market.example/user/quoteDetail?quoteId=" + quoteId);
	}
	
	public void goBack(View v) {
		finish();
	}
	
	/**
	 * Expects exactly three non-null strings, since equals is called on each one. Downloads run in
	 * order and stop at the first empty string, so the list holds 0 to 3 bitmaps. For example,
	 * ("url0", "", "name2") gives one bitmap, and the third entry is never read.
	 */
	private class imageTask extends AsyncTask<String, Void, List<Bitmap>> {

		@Override
		protected List<Bitmap> doInBackground(String... params) {
			String image0 = params[0];
			String image1 = params[1];
			String image2 = params[2];
			
			List<Bitmap> list = new ArrayList<Bitmap>();
			if (!image0.equals("")) {
				list.add(ImageTool.DownloadImage(params[0]));
				
				if (!image1.equals("")) {
					list.add(ImageTool.DownloadImage(params[1]));
					if (!image2.equals("")) {
						list.add(ImageTool.DownloadImage(params[2]));
					}
				}
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(final List<Bitmap> list) {
			// An empty list leaves the gallery without an adapter, so nothing is shown and nothing
			// can be tapped.
			if (list != null && list.size() > 0) {
				Gallery gallery = (Gallery) findViewById(R.id.gallery);
		        gallery.setAdapter(new GalleryPagerAdapter(QuoteDetailActivity.this, getLayoutInflater(), list));
		        gallery.setOnItemClickListener(new OnItemClickListener() {
		        	@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        		// The bitmaps go through the application object instead of the Intent;
		        		// SliderActivity has to read the list and the position from there.
		        		MyApplication application = (MyApplication) getApplication();
		        		application.setList(list);
		        		application.setPosition(position);
		        		startActivity(new Intent(QuoteDetailActivity.this, SliderActivity.class));
		        	}
		        });
			}
		}
	}
	
	private class dataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null reply from readJSONFeed counts as a failed load and offers the retry button.
			if (result == null) {
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
				findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
				return;
			}
			// The content layout is shown before parsing, so malformed JSON still leaves it
			// visible, with no field filled in.
			findViewById(R.id.layout_load).setVisibility(View.GONE);
			findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				// All thirteen keys are read before any view is touched. If any one key is
				// missing, getString throws, and no field is set.
				String title = jsonObject.getString("title");
				String time = jsonObject.getString("time");
				String price = jsonObject.getString("price");
				String quantity = jsonObject.getString("quantity");
				String stock = jsonObject.getString("stock");
				String memo = jsonObject.getString("memo");
				String sender = jsonObject.getString("sender");
				String com = jsonObject.getString("com");
				String email = jsonObject.getString("email");
				String phone = jsonObject.getString("phone");
				String image0 = jsonObject.getString("image0");
				String image1 = jsonObject.getString("image1");
				String image2 = jsonObject.getString("image2");
				
				TextView title_ = (TextView) findViewById(R.id.title);
				// Title, quantity, memo and contact fields are parsed as HTML; time, price and
				// stock are shown as plain text.
				title_.setText(Html.fromHtml(title));
				
				TextView time_ = (TextView) findViewById(R.id.time);
				time_.setText(time);
				
				TextView price_ = (TextView) findViewById(R.id.price);
				price_.setText(price);
				
				TextView quantity_ = (TextView) findViewById(R.id.quantity);
				quantity_.setText(Html.fromHtml(quantity));
				
				TextView stock_ = (TextView) findViewById(R.id.stock);
				stock_.setText(stock);
				
				TextView memo_ = (TextView) findViewById(R.id.memo);
				memo_.setText(Html.fromHtml(memo));
				
				TextView sender_ = (TextView) findViewById(R.id.sender);
				sender_.setText(Html.fromHtml(sender));
				
				TextView com_ = (TextView) findViewById(R.id.com);
				com_.setText(Html.fromHtml(com));
				
				TextView email_ = (TextView) findViewById(R.id.email);
				email_.setText(Html.fromHtml(email));
				
				TextView phone_ = (TextView) findViewById(R.id.phone);
				phone_.setText(Html.fromHtml(phone));
				
				// Bare file names become URLs under the photo folder, but only in order. With
				// image0="a.jpg", image1="b.jpg" and image2="", the task gets (url a, url b, "")
				// and shows two images.
				if (image0 != null && !image0.equals("")) {
					image0 = "http://www.fabric-market.example/sell/ProductPhoto/Photo/" + image0;
					
					if (image1 != null && !image1.equals("")) {
						image1 = "http://www.fabric-market.example/sell/ProductPhoto/Photo/" + image1;
						if (image2 != null && !image2.equals("")) {
							image2 = "http://www.fabric-market.example/sell/ProductPhoto/Photo/" + image2;
						} else {
							image2 = "";
						}
					} else {
						// With image1 empty, image2 keeps its raw name, but imageTask stops at the
						// empty image1 and never reads it.
						image1 = "";
					}
					// Runs only when image0 is non-empty; otherwise the gallery is left untouched.
					new imageTask().execute(image0, image1, image2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
