/*
 * Lists the parent categories fetched when the fragment is created and checks the first row once
 * they are shown. Tapping a parent drives the two sibling fragments, which are looked up by id in
 * the same fragment manager: for parent "2." the letter column is shown and the parent column
 * narrowed, otherwise the letter column is hidden and the parent column widened. In both cases
 * FactorySortFragment is reloaded with the tapped parent's id.
 */
package cn.talvetec.zhaobu.sort;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.a.global.util.JSONTool;
import cn.talvetec.zhaobu.sort.adapter.ParentsAdapter;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FactoryParentFragment extends ListFragment {
	private List<Cate_M> dataList = new ArrayList<Cate_M>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}



	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		FactoryLetterFragment letterFragment = (FactoryLetterFragment) getFragmentManager().findFragmentById(R.id.letterFragment);
		FactorySortFragment sortFragment = (FactorySortFragment) getFragmentManager().findFragmentById(R.id.sortFragment);

		// Position indexes dataList directly, which matches the rows because the adapter is built
		// over this same list.
		String parentId = dataList.get(position).getCateStrId();
		if(parentId.equals("2.")){
			// The parent column is set to 110dp so the letter column fits beside it; the other
			// branch restores it to 200dp.
			getActivity().findViewById(R.id.parentFragment).getLayoutParams().width = MyTool.dp2px(getActivity(), 110);
			
			FragmentTransaction tranction = getFragmentManager().beginTransaction();
			tranction.show(letterFragment);
			tranction.commit();
			// The list view's own visibility is set alongside the fragment transaction, and any
			// letter left checked from an earlier visit is unchecked, because this reload uses no
			// letter filter.
			letterFragment.getListView().setVisibility(View.VISIBLE);
			letterFragment.getListView().setItemChecked(letterFragment.getListView().getCheckedItemPosition(), false);
			
			// Parent "2." is reloaded without a letter, so its whole list shows until a letter is
			// tapped.
			sortFragment.reload("http://app.catalog.example/pub/cateList?parentId=2.");
		}else{
			getActivity().findViewById(R.id.parentFragment).getLayoutParams().width = MyTool.dp2px(getActivity(), 200);
			
			FragmentTransaction tranction = getFragmentManager().beginTransaction();
			tranction.hide(letterFragment);
			tranction.commit();
			// INVISIBLE hides the rows but, unlike GONE, keeps the list view's space in the
			// layout.
			letterFragment.getListView().setVisibility(View.INVISIBLE);
			
			sortFragment.reload("http://app.catalog.example/pub/cateList?parentId="+parentId);
		}
	}

	private void initData() {
		String url = "http://app.catalog.example/pub/cateList";

		NetUtils.builder().url(url).get(new NetUtils.CallBack() {
			@Override
			public void onSuccess(String responseData) {
				// A reply that arrives after the fragment is detached from its activity is
				// ignored.
				if (getActivity() == null) return;
				JSONArray jsonArray = JSON.parseArray(responseData);

				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					String cateStrId = JSONTool.getStringValue(jsonObject, "cateStrId");
					String cateName = JSONTool.getStringValue(jsonObject, "cateName");

					Cate_M cate = new Cate_M();
					cate.setCateStrId(cateStrId);
					cate.setCateName(cateName);
					
					// Rows are appended; the request runs only once, from onCreate.
					dataList.add(cate);
				}

				// 子线程处理完数据后,回到主线程进行update ui
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ParentsAdapter adapter = new ParentsAdapter(getActivity().getLayoutInflater(), dataList);
						setListAdapter(adapter);
						// The first row is checked only after the adapter is set, since the list
						// view has no rows before that.
						getListView().setItemChecked(0, true);
					}
				});
			}

			@Override
			public void onFail() {
			}
		});
	}
}
