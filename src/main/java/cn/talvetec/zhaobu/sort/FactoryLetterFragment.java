/*
 * Loads the letter list when the fragment is created and shows each letter as an Option whose id
 * and name are both that letter. Tapping a letter asks the FactorySortFragment found under
 * R.id.sortFragment in the same fragment manager to reload the categories of parent "2." filtered
 * by that letter.
 */
package cn.talvetec.zhaobu.sort;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.util.JSONTool;
import cn.talvetec.zhaobu.common.adapter.OptionListAdapter;
import cn.talvetec.zhaobu.common.bean.Option;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FactoryLetterFragment extends ListFragment {
	private List<Option> dataList = new ArrayList<Option>();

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

		FactorySortFragment sortFragment = (FactorySortFragment) getFragmentManager().findFragmentById(R.id.sortFragment);
		// The letter is read from the tag on the tapped row's _option view and appended to the
		// reload URL as the letter parameter.
		sortFragment.reload("http://app.catalog.example/pub/cateList?parentId=2."+"&letter="+v.findViewById(R.id._option).getTag().toString());
	}

	private void initData() {
		String url = "http://app.catalog.example/sort/letterList";

		NetUtils.builder().url(url).get(new NetUtils.CallBack() {
			@Override
			public void onSuccess(String responseData) {
				// A reply that arrives after the fragment is detached from its activity is
				// ignored.
				if (getActivity() == null) return;
				JSONArray jsonArray = JSON.parseArray(responseData);

				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					// The same letter field fills both id and name.
					String id = JSONTool.getStringValue(jsonObject, "letter");
					String title = JSONTool.getStringValue(jsonObject, "letter");

					Option option = new Option();
					option.setId(id);
					option.setName(title);
					
					// Rows are appended to dataList; the request runs once, from onCreate.
					dataList.add(option);
				}

				// 子线程处理完数据后,回到主线程进行update ui
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter is created on the UI thread over the fully built list.
						OptionListAdapter adapter = new OptionListAdapter(getActivity().getLayoutInflater(), dataList);
						setListAdapter(adapter);
					}
				});
			}

			@Override
			public void onFail() {
			}
		});
	}
}
