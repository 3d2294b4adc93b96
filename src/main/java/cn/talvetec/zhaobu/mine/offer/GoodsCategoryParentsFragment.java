/*
 * Holds the fixed list of four top-level categories and coordinates the two sibling fragments
 * found by id in the same layout. A category can be chosen by a tap or by the activity calling
 * reload. The chosen Cate_M is stored in the subs fragment's public parent field so it can be
 * returned with the result, and the subs list is reloaded from the server. Parents "2" and "9"
 * share one query and also show the letters list with its checked letter cleared. Every other
 * parent hides the letters list and queries by its own id.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Cate_M;

import java.util.ArrayList;
import java.util.List;

public class GoodsCategoryParentsFragment extends ListFragment {
	private List<Cate_M> dataList;
	private GoodsCategoryParentsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of the adds below sets the row indexes the activity relies on: 0 is "2", 1 is
		// "9", 2 is "1", 3 is "5".
		dataList = new ArrayList<>();
		
		Cate_M rawMaterial = new Cate_M();
		rawMaterial.setCateStrId("1");
		rawMaterial.setCateName("原料");
		
		Cate_M greigeCloth = new Cate_M();
		greigeCloth.setCateStrId("2");
		greigeCloth.setCateName("坯布");
		
		Cate_M finishing = new Cate_M();
		finishing.setCateStrId("5");
		finishing.setCateName("后整理加工");
		
		Cate_M finishedGoods = new Cate_M();
		finishedGoods.setCateStrId("9");
		finishedGoods.setCateName("成品");
		
		dataList.add(greigeCloth);
		dataList.add(finishedGoods);
		dataList.add(rawMaterial);
		dataList.add(finishing);
		
		// Built in onCreate from the hosting activity's inflater, so the fragment must already be
		// attached.
		adapter = new GoodsCategoryParentsAdapter(getActivity().getLayoutInflater(), dataList);
		setListAdapter(adapter);
	}
	
	/**
	 * Lets the activity select a row by index without a tap. The position must be within the
	 * four-entry list, or dataList.get throws IndexOutOfBoundsException.
	 */
	public void reload(int position) {
		GoodsCategoryLettersFragment lettersFragment = (GoodsCategoryLettersFragment) getFragmentManager().findFragmentById(R.id.lettersFragment);
		GoodsCategorySubsFragment subsFragment = (GoodsCategorySubsFragment) getFragmentManager().findFragmentById(R.id.subsFragment);
		
		Cate_M parent = dataList.get(position);
		// Set before loading so the subs fragment returns the right parent when a subcategory is
		// picked.
		subsFragment.parent = parent;
		String cataStrId = parent.getCateStrId();
		
		if (cataStrId.equals("2") || cataStrId.equals("9")) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(lettersFragment);
			ft.commit();
			// Unchecks whichever letter was checked, so no single letter appears selected while
			// the whole parent's list loads.
			lettersFragment.getListView().setItemChecked(lettersFragment.getListView().getCheckedItemPosition(), false);
			// Parents "2" and "9" send the same parentId value and load the same subcategory list;
			// only subsFragment.parent tells them apart in the returned result.
			subsFragment.reload("http://app.cloth-trade.example/manage/getGoodsCategorySubs?parentId=" + "2.");
		} else {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(lettersFragment);
			ft.commit();
			
			// Other parents query with their own id; for example, row 3 sends parentId=5.
			subsFragment.reload("http://app.cloth-trade.example/manage/getGoodsCategorySubs?parentId=" + cataStrId);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GoodsCategoryLettersFragment lettersFragment = (GoodsCategoryLettersFragment) getFragmentManager().findFragmentById(R.id.lettersFragment);
		GoodsCategorySubsFragment subsFragment = (GoodsCategorySubsFragment) getFragmentManager().findFragmentById(R.id.subsFragment);
		
		Cate_M parent = dataList.get(position);
		subsFragment.parent = parent;
		String cataStrId = parent.getCateStrId();
		
		if (cataStrId.equals("2") || cataStrId.equals("9")) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(lettersFragment);
			ft.commit();
			lettersFragment.getListView().setItemChecked(lettersFragment.getListView().getCheckedItemPosition(), false);
			subsFragment.reload("http://app.cloth-trade.example/manage/getGoodsCategorySubs?parentId=" + "2.");
		} else {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(lettersFragment);
			ft.commit();
			
			subsFragment.reload("http://app.cloth-trade.example/manage/getGoodsCategorySubs?parentId=" + cataStrId);
		}
	}
	
}
