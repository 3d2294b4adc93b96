/*
 * Shows the categories of one company for the user to pick from and returns the pick to the
 * caller. onCreate reads the company id from the "param" extra (0 if absent) and starts an
 * AsyncTask: doInBackground fetches the category JSON off the UI thread, and onPostExecute builds
 * the list on it. A tap puts the chosen id and name into a result Intent with RESULT_OK and closes
 * the activity. goBack closes it with no result.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.common.adapter.OptionListAdapter;
import cn.talvetec.zhaobu.common.bean.Option;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应类别选择
 */
public class ComSortActivity extends BaseActivity {
	private List<Option> dataList = new ArrayList<Option>();
	private OptionListAdapter adapter;
	private int comId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comsort);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.com_product_sort);
		
		Intent intent = getIntent();
		comId = intent.getIntExtra("param", 0);
		
		new dataTask().execute("http://app.talvetec.cn/com/comSorts?comId=" +
				comId);
	}

	public void goBack(View view) {
		finish();
	}
	
	
	/**
	 * 加载数据
	 * */
	private class dataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return JSONTool.readJSONFeed(urls[0]);
		}

		@Override
		protected void onPostExecute(String jsonData) {
			// A null body from readJSONFeed is treated as a failed load, so the loading view is
			// swapped for the failure and retry views and no list is built.
			if(jsonData == null) {
				// 加载失败
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
				findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
				return;
			} else {
				findViewById(R.id.layout_load).setVisibility(View.GONE);
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			}
			
			try {
				// Each element needs an int "id" and a string "name". A non-array body or a
				// missing key throws JSONException, which is only logged, so any rows added before
				// it stay listed.
				JSONArray jsonarr = new JSONArray(jsonData);
				for (int i=0; i<jsonarr.length(); i++) {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					int sortId = jsonobj.getInt("id");
					String sortName = jsonobj.getString("name");
					
					Option option = new Option();
					option.setId(String.valueOf(sortId));
					// The four leading spaces only indent the name in the list; the click handler
					// trims them off, so the caller gets the bare name.
					option.setName("    " + sortName);
					
					dataList.add(option);
					adapter = new OptionListAdapter(getLayoutInflater(),
							dataList, Gravity.LEFT);
					ListView sortList = (ListView) findViewById(R.id.sortList);
					sortList.setAdapter(adapter);
					sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Option option = dataList.get(position);

							Intent intent = new Intent();
							// Option keeps the id as a String, so it is parsed back to the int
							// that getInt read.
							intent.putExtra("comSortId", Integer.parseInt(option.getId()));
							intent.putExtra("comSort", option.getName().trim());
							setResult(Activity.RESULT_OK, intent);
							
							finish();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
