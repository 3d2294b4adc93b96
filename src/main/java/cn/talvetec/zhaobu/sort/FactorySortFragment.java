/*
 * Shows the categories returned by whichever URL it was last asked to load, starting with parent
 * "2." in onCreate; the parent and letter fragments call reload to change it. Each reply is parsed
 * into a local list and added to dataList on the UI thread, and a new SortsAdapter is set over
 * dataList. A tap either returns the category id to the calling activity, when its intent carries
 * param true, or opens ShopListActivity for that category.
 */
package cn.talvetec.zhaobu.sort;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;
import cn.talvetec.zhaobu.a.global.util.JSONTool;
import cn.talvetec.zhaobu.factory.ShopListActivity;
import cn.talvetec.zhaobu.sort.adapter.SortsAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FactorySortFragment extends ListFragment {
	private List<Cate_M> dataList = new ArrayList<Cate_M>();
	private SortsAdapter adapter;
	/** Counts the loads asked for; only the reply to the last one is shown. */
	private int loads;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sorts, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData("http://app.catalog.example/pub/cateList?parentId=2.");
	}
	
	/**
	 * Clears the list at once so stale rows disappear while the new request runs. Of overlapping
	 * reloads only the last one's rows are shown.
	 */
	public void reload(String url){
		dataList.clear();
		// 首次加载未完成时适配器尚未创建
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		initData(url);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Positions past the current rows, such as a tap just after reload has cleared dataList,
		// are ignored.
		if(position < dataList.size()){
			String cateStrId = v.findViewById(R.id._option).getTag().toString();
			// Read from the hosting activity's launch intent; without the extra it is false and
			// the shop list opens.
			Boolean param = getActivity().getIntent().getBooleanExtra("param", false);

			if(param){
				Intent intent = new Intent();
				// The id goes back to the caller as the result intent's data Uri, and the activity
				// finishes.
				intent.setData(Uri.parse(cateStrId));
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}else{
				Intent intent = new Intent(getActivity(), ShopListActivity.class);
				intent.putExtra("cate2Id", cateStrId);
				intent.putExtra("cate2Name", dataList.get(position).getCateName());
				intent.putExtra("letter", dataList.get(position).getLetter());
				startActivity(intent);
			}
		}
	}

	private void initData(String url) {
		// Each call takes the next number. If two reloads give loads 1 and 2 and the reply to load
		// 1 arrives last, it sees 1 != 2 and is discarded.
		final int load = ++loads;

		NetUtils.builder().url(url).get(new NetUtils.CallBack() {
			@Override
			public void onSuccess(String responseData) {
				if (getActivity() == null) return;
				JSONArray jsonArray = JSON.parseArray(responseData);
				// Rows are built in a local list so nothing touches dataList off the UI thread.
				List<Cate_M> list = new ArrayList<Cate_M>();

				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					String cateStrId = JSONTool.getStringValue(jsonObject, "cateStrId");
					String cateName = JSONTool.getStringValue(jsonObject, "cateName");
					String letter = JSONTool.getStringValue(jsonObject, "letter");

					Cate_M cate = new Cate_M();
					cate.setCateStrId(cateStrId);
					cate.setCateName(cateName);
					cate.setLetter(letter);
					
					list.add(cate);
				}

				// 子线程处理完数据后,回到主线程进行update ui
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (load != loads) return;
						// The rows join dataList here, on the main thread that the adapter reads it on.
						dataList.addAll(list);
						// A new adapter over the same dataList is set after each accepted reply.
						adapter = new SortsAdapter(getActivity().getLayoutInflater(), dataList, Gravity.START | Gravity.CENTER_VERTICAL);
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
