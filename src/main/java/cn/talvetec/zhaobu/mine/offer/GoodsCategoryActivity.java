/*
 * Shows the category picker screen with a back button, then reads the parentCategoryId and
 * shopTypeId extras and preselects a top-level category in the parents fragment declared in the
 * layout. Each known parent id maps to one row of that fragment's fixed list. Selecting the row
 * triggers the fragment's reload, which fills the subcategory list and shows or hides the letters
 * list. Unless the shop type is "8", the parents list is hidden, so the user can only pick inside
 * the preselected parent. Any other parent id leaves the screen with no preselection.
 */
package cn.talvetec.zhaobu.mine.offer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class GoodsCategoryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscategory);
		
		//初始化导航栏
		TextView nav_title = (TextView) findViewById(R.id.nav_title);
		nav_title.setText("类目");
		TextView nav_left = (TextView) findViewById(R.id.nav_left);
		nav_left.setText("返回");
		nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsCategoryActivity.this.finish();
			}
		});
		
		// Both extras are read without defaults. The switch below needs parentCategoryId to be
		// present, and every case calls equals on shopTypeId, so the caller must set both.
		String parentCategoryId = getIntent().getStringExtra("parentCategoryId");
		
		String shopTypeId = getIntent().getStringExtra("shopTypeId");
		
		// Case labels are category ids, and the index passed to setItemChecked and reload is that
		// id's position in the parents fragment's list, which is ordered 2, 9, 1, 5; for example
		// "1" sits at index 2.
		switch (parentCategoryId) {
		case "2": {
			FragmentManager fragmentManager = getFragmentManager();
			GoodsCategoryParentsFragment fragment = (GoodsCategoryParentsFragment) fragmentManager.findFragmentById(R.id.parentsFragment);
			// Only shop type "8" keeps the parents column visible. After the hide, the fragment
			// object is still used below to check and load the row.
			if (!shopTypeId.equals("8")) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragment);
				ft.commit();
			}
			
			// Checking the row shows the same state a tap would, and reload(0) runs the same steps
			// as onListItemClick for the first row.
			fragment.getListView().setItemChecked(0, true);
			fragment.reload(0);
		} break;
		case "1": {
			FragmentManager fragmentManager = getFragmentManager();
			GoodsCategoryParentsFragment fragment = (GoodsCategoryParentsFragment) fragmentManager.findFragmentById(R.id.parentsFragment);
			if (!shopTypeId.equals("8")) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragment);
				ft.commit();
			}
			
			fragment.getListView().setItemChecked(2, true);
			fragment.reload(2);
		} break;
		case "5": {
			FragmentManager fragmentManager = getFragmentManager();
			GoodsCategoryParentsFragment fragment = (GoodsCategoryParentsFragment) fragmentManager.findFragmentById(R.id.parentsFragment);
			if (!shopTypeId.equals("8")) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragment);
				ft.commit();
			}
			
			fragment.getListView().setItemChecked(3, true);
			fragment.reload(3);
		} break;
		case "9": {
			FragmentManager fragmentManager = getFragmentManager();
			GoodsCategoryParentsFragment fragment = (GoodsCategoryParentsFragment) fragmentManager.findFragmentById(R.id.parentsFragment);
			if (!shopTypeId.equals("8")) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragment);
				ft.commit();
			}
			
			fragment.getListView().setItemChecked(1, true);
			fragment.reload(1);
		} break;
		default:
			break;
		}
	}
}
