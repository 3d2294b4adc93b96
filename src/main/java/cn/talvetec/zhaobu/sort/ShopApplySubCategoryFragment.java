/*
 * Shows the sub-categories of the chosen parent and records the tapped one on
 * ShopCategoryApplyActivity. It loads parentId "2." on creation and again whenever the parent
 * fragment calls reload with a new URL. reload clears the activity's sub-category and the list
 * before starting a fetch. Each task takes a sequence number from loads, so only the newest reply
 * fills the list, and replies to older requests are dropped even if they arrive last.
 */
package cn.talvetec.zhaobu.sort;

import android.app.Activity;
import android.app.ListFragment;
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

public class ShopApplySubCategoryFragment extends ListFragment {

	/**
	 * Cleared by reload and refilled by the newest task; the adapter wraps this same list, so
	 * notifyDataSetChanged after clear empties the screen at once.
	 */
	private List<Cate_M> dataList = new ArrayList<Cate_M>();
	private SortsAdapter adapter;
	/** Counts the loads asked for; only the reply to the last one is shown. */
	private int loads;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new dataTask(getActivity()).execute("http://app.fabric-market.example/sort/sortList?parentId=2.");
	}

	/**
	 * The activity's sub-category is reset first because the list it came from is about to be
	 * replaced by another parent's items.
	 */
	public void reload(String url) {
		Activity activity = getActivity();
		((ShopCategoryApplyActivity) getActivity()).subCategory = null;
		dataList.clear();
		// the adapter only exists once a previous load has returned items
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		new dataTask(activity).execute(url);
	}

	private class dataTask extends WeakAsyncTask<String, Void, String, Activity>{
		/**
		 * The initializer runs when a task is built on the UI thread, so tasks get 1, 2, 3 in
		 * creation order. Example: two quick reloads create tasks 2 and 3, loads becomes 3, and
		 * task 2's reply is ignored even if it arrives after task 3's.
		 */
		private final int load = ++loads;

		public dataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String backgroundTask(Activity activity, String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void uiTask(Activity activity, String jsonStr) {

			// A null reply, or one from a task that is no longer the newest, leaves the list as
			// reload left it.
			if (jsonStr == null || load != loads) {
				return;
			}

			try {

				JSONArray jsonArray = new JSONArray(jsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String cate_strId = jsonObject.getString("sortId");
					String cate_name = jsonObject.getString("sortName");

					Cate_M option = new Cate_M();
					option.setCateStrId(cate_strId);
					option.setCateName(cate_name);
					dataList.add(option);

					// When the array is empty no adapter is set here, so any adapter from an
					// earlier load stays and shows the cleared list.
					adapter = new SortsAdapter(activity.getLayoutInflater(), dataList, Gravity.START | Gravity.CENTER_VERTICAL);
					setListAdapter(adapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * pos indexes dataList, matching the adapter's positions.
	 */
	@Override
	public void onListItemClick(ListView list, View v, int pos, long rowId) {

		((ShopCategoryApplyActivity) getActivity()).subCategory = dataList.get(pos);
	}



}
