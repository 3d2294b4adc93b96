/*
 * Shows the subcategories of the chosen parent and completes the pick. Tapping a row returns both
 * the subcategory and the parent to the caller as the activity result, then closes the activity.
 * Each reload swaps in a new list buffer, cancels the earlier download and starts a new one. Rows
 * from the new download are appended as they are parsed.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.sort.adapter.SortsAdapter;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCategorySubsFragment extends ListFragment {
	/**
	 * Written by the parents fragment before each reload and read only when a row is tapped.
	 */
	public Cate_M parent;
	private List<Cate_M> dataList = new ArrayList<>();
	private dataTask task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sorts, container, false);
	}
	
	public void reload(String url) {
		// a new list for the new parent (the shown one stays as it is), and the download of the last parent is dropped
		dataList = new ArrayList<>();
		if (task != null) task.cancel(true);
		(task = new dataTask(getActivity())).execute(url);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// After reload, dataList is empty while the old adapter may still show rows. The position
		// check makes taps on those rows, or on any position past the loaded data, do nothing.
		if (position < dataList.size()) {
			Cate_M subCategory = dataList.get(position);
			
			Intent intent = new Intent();
			intent.putExtra("subCategory", subCategory);
			intent.putExtra("parentCategory", parent);
			
			// The result carries both categories under the keys "subCategory" and
			// "parentCategory"; finish then hands control back to the caller.
			getActivity().setResult(Activity.RESULT_OK, intent);
			
			getActivity().finish();
		}
	}
	
	private class dataTask extends WeakAsyncTask<String, Void, String, Activity> {
		
		public dataTask(Activity activity) {
			super(activity);
		}
		
		@Override
		protected String backgroundTask(Activity activity, String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}
		
		@Override
		protected void uiTask(Activity activity, String jsonString) {
			// A null feed leaves the current list as it is and shows no message.
			if (null == jsonString) {
				return;
			}
			
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String id = jsonObj.getString("id");
					String name = jsonObj.getString("name");
					
					Cate_M category = new Cate_M();
					category.setCateStrId(id);
					category.setCateName(name);
					
					dataList.add(category);
					
					// Rebuilt after each added row, with text aligned to start and vertically
					// centered, so the list ends showing every parsed entry. A parse error keeps
					// the rows added before it.
					SortsAdapter adapter = new SortsAdapter(activity.getLayoutInflater(), dataList, Gravity.START | Gravity.CENTER_VERTICAL);
					setListAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
