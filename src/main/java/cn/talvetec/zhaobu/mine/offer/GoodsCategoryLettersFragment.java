/*
 * Lists the index letters that subcategories can be filtered by, and on a tap asks the
 * subcategories fragment on the same screen to reload for the tapped letter. The letters are
 * fetched when the fragment is created, through a background download whose result is parsed on
 * the UI thread into Option rows. Whether this list is visible is decided by the parents fragment,
 * which shows it only for parents "2" and "9".
 */
package cn.talvetec.zhaobu.mine.offer;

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

public class GoodsCategoryLettersFragment extends ListFragment {
	private List<Option> dataList = new ArrayList<>();
	private OptionListAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The download is started once per fragment instance; nothing in this class fetches the
		// letters again.
		new dataTask(getActivity()).execute("http://app.cloth-trade.example/manage/getGoodsCategoryLetters");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GoodsCategorySubsFragment subsFragment = (GoodsCategorySubsFragment) getFragmentManager().findFragmentById(R.id.subsFragment);
		// The letter is the tag the adapter stored on the row's _option view. The parent id in the
		// query is the same fixed value the parents fragment sends for parents "2" and "9", so a
		// letter narrows that same list.
		subsFragment.reload("http://app.cloth-trade.example/manage/getGoodsCategorySubs?parentId=2.&letter=" + v.findViewById(R.id._option).getTag());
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
			// A null feed leaves the list empty and shows no message.
			if (null == jsonString) {
				return;
			}
			
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// Each entry contributes only its letter field, which becomes both the option
					// id and the shown name.
					String id = jsonObj.getString("letter");
					String name = jsonObj.getString("letter");
					Option option = new Option();
					option.setId(id);
					option.setName(name);
					dataList.add(option);
					// The adapter is rebuilt and set after every added row, so the list ends up
					// holding all parsed entries. A JSONException partway through keeps the rows
					// already added.
					adapter = new OptionListAdapter(activity.getLayoutInflater(), dataList);
					setListAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
