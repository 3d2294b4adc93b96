/*
 * Loads the top-level categories from the server into a single-choice list and reports the chosen
 * parent to the hosting ShopCategoryApplyActivity. onCreate starts a fetch, and when the JSON
 * array comes back each element's sortId and sortName become a Cate_M in dataList. The adapter is
 * then set, and the first row is checked and stored as the default parent. A click finds the
 * letter and sub-category fragments by id in the same fragment manager. It shows or hides the
 * letter fragment depending on whether the parent's id is "2.", asks the sub-category fragment to
 * reload for that parent, and stores the new parent on the activity.
 */
package cn.talvetec.zhaobu.sort;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.WeakAsyncTask;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.sort.adapter.ParentsAdapter;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApplyParentCategoryFragment extends ListFragment {

	/**
	 * Filled once by the fetch and never cleared; list positions index straight into it, so the
	 * adapter, the default selection and the click handler all read the same list.
	 */
	private List<Cate_M> dataList = new ArrayList<Cate_M>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent once per fragment creation; the list stays empty until uiTask
		// handles the reply.
		new dataTask(getActivity()).execute("http://app.fabric-market.example/sort/parentList");
	}

	private class dataTask extends WeakAsyncTask<String, Void, String, Activity>{

		public dataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String backgroundTask(Activity activity, String... params) {
			return JSONTool.readJSONFeed(params[0]);
		}

		@Override
		protected void uiTask(Activity activity, String jsonStr) {

			// A null reply, or a fragment no longer attached to an activity, leaves the list
			// unchanged, since building the adapter and storing the selection both need the
			// activity.
			if (jsonStr == null || getActivity() == null) {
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
				}

				ParentsAdapter adapter = new ParentsAdapter(getActivity().getLayoutInflater(), dataList);
				setListAdapter(adapter);

				// Row 0 is checked and stored as the parent so the activity's save check finds a
				// parent even if this list is never tapped; the sub-category fragment's first load
				// also asks for parentId "2.".
				getListView().setItemChecked(0, true);
				((ShopCategoryApplyActivity) getActivity()).parentCategory = dataList.get(0);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onListItemClick(ListView list, View v, int pos, long rowId) {

		ShopApplyLetterFragment letterFragment = (ShopApplyLetterFragment) getFragmentManager().findFragmentById(R.id.letterFragment);
		ShopApplySubCategoryFragment sortFragment = (ShopApplySubCategoryFragment) getFragmentManager().findFragmentById(R.id.sortFragment);

		// pos indexes dataList just as the adapter's getItem does. The parent is stored after
		// reload, which has already cleared the activity's sub-category, so a new sub-category
		// must be picked under the new parent.
		String parentCateStrId = dataList.get(pos).getCateStrId();

		// Only the parent with id "2." shows the letter fragment; for it the letter list's
		// previously checked row is unchecked so no earlier letter choice stays marked.
		if (parentCateStrId.equals("2.")) {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
	        ft.show(letterFragment);
	        ft.commit();

			// The list view's own visibility is set as well as the transaction's show, so both the
			// fragment and its list become visible.
			letterFragment.getListView().setVisibility(View.VISIBLE);
			letterFragment.getListView().setItemChecked(letterFragment.getListView().getCheckedItemPosition(), false);

			String url = "http://app.fabric-market.example/sort/sortList?parentId=2.";

			sortFragment.reload(url);

		} else {

			// Any other parent hides the letter fragment and its list, and asks for sub-categories
			// by appending the parent's id to the query.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
	        ft.hide(letterFragment);
	        ft.commit();
			letterFragment.getListView().setVisibility(View.INVISIBLE);

			String url = "http://app.fabric-market.example/sort/sortList?parentId=" + parentCateStrId;

			sortFragment.reload(url);
		}

		((ShopCategoryApplyActivity) getActivity()).parentCategory = dataList.get(pos);
	}



}
