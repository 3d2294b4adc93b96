/*
 * Reads the letter list on a background task when the fragment is created and fills the list with
 * one Option per letter, using the letter as both id and name. Tapping a letter asks the
 * ShopApplySubCategoryFragment found under R.id.sortFragment to reload the sub-categories of
 * parent "2." for that letter. The feed is read in backgroundTask and parsed in uiTask.
 */
package cn.talvetec.zhaobu.sort;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.adapter.OptionListAdapter;
import cn.talvetec.zhaobu.common.bean.Option;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApplyLetterFragment extends ListFragment {
	private List<Option> dataList = new ArrayList<Option>();
	private OptionListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The task is given the hosting activity and the letter-list URL as its single parameter.
		new dataTask(getActivity()).execute("http://app.catalog.example"
				+ "/sort/letterList");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The letter comes from the tag on the tapped row's _option view.
		String letter = v.findViewById(R.id._option).getTag().toString();
		
		ShopApplySubCategoryFragment fragment = (ShopApplySubCategoryFragment) getFragmentManager()
				.findFragmentById(R.id.sortFragment);
		fragment.reload("http://app.catalog.example"
						+ "/sort/sortList?parentId=2."
						+ "&letter=" +letter);
	}

	private class dataTask extends WeakAsyncTask<String, Void, String, Activity> {

		public dataTask(Activity activity) {super(activity);}

		@Override
		protected String backgroundTask(Activity activity, String... params) {
			// params[0] is the single URL passed to execute in onCreate.
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void uiTask(Activity activity, String jsonString) {
			// A null feed, which here means the read failed, leaves the list empty; so does a
			// reply that comes after the screen was left.
			if (jsonString == null || getActivity() == null)
				return;

			JSONArray jsonArray;
			try {
				// A JSONException, from bad JSON or an element without a "letter" key, ends the
				// loop; rows added before it stay in dataList.
				jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String id = jsonObject.getString("letter");
					String name = jsonObject.getString("letter");

					Option option = new Option();
					option.setId(id);
					option.setName(name);

					dataList.add(option);

					// A new adapter is set after each row is added, so the list already shows
					// every row parsed before any exception.
					adapter = new OptionListAdapter(getActivity()
							.getLayoutInflater(), dataList);
					setListAdapter(adapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
