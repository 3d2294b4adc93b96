/*
 * Hosts the bottom-tab screen, where one container switches between a home, a category and a
 * purchase-center fragment. A launch intent flagged as a shortcut also starts ComActivity straight
 * away. The fragments array is the shared state: the home slot is filled at construction and added
 * in onCreate. The other slots are created on their first tab click and added once, and after that
 * they are only shown or hidden, not recreated. menuClick turns every tab off through clearMenu,
 * then lights the chosen one inside a single transaction.
 */
package cn.talvetec.zhaobu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.factory.ComActivity;
import cn.talvetec.zhaobu.home.HomeFragment;
import cn.talvetec.zhaobu.mine.PurCenterFragment;
import cn.talvetec.zhaobu.sort.CategoryFragment;

import com.jaeger.library.StatusBarUtil;

public class MainActivity extends BaseActivity {

	private FragmentManager fragmentManager;

	private Fragment homeFragment = new HomeFragment();
	private Fragment factoryFragment = null;
	private Fragment mineFragment = null;

	private int tabIndex = 0;
	/**
	 * The array is built from the three fields at construction, so slots 1 and 2 start null and
	 * are filled only by menuClick; later assignments go to the array, not to the fields.
	 */
	public Fragment fragments[] = new Fragment[]{homeFragment, factoryFragment, mineFragment};// 碎片列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved tab fragments are not restored: the tabs start again from home, as fragments[] tracks them.
		super.onCreate(null);
		setContentView(R.layout.activity_main);


		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// tabIndex is 0 here, so the home fragment is the first fragment added to R.id.content.
		transaction.add(R.id.content, fragments[tabIndex]);
		transaction.commit();

		// 桌面快捷方式
		if (getIntent().getBooleanExtra("shotcut", false)) {
			String comName = getIntent().getStringExtra("shotcut_com");
			// Missing extras fall back to 0 for both ids. The values are passed on as param1 to
			// param3 in the order comId, comName, userId.
			int userId = getIntent().getIntExtra("shotcut_userId", 0);
			int comId = getIntent().getIntExtra("shotcut_comId", 0);
			// 打开新页面
			Intent intent = new Intent(this, ComActivity.class);
			intent.putExtra("param1", comId);
			intent.putExtra("param2", comName);
			intent.putExtra("param3", userId);
			startActivity(intent);
		}
	}

	/**
	 * 切换底部的标签按钮
	 */
	public void menuClick(View view) {
		// The view's tag must be a numeric string, or parseInt throws. Tags 1, 2 and 3 select tabs
		// 0, 1 and 2; any other number leaves every tab icon off and commits an empty transaction.
		int tag = Integer.parseInt(view.getTag().toString());
		clearMenu();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (tag == 1) {
			StatusBarUtil.setColor(this, Color.WHITE, 0);
			tabIndex = 0;
			// Slot 0 is normally already filled, so home is re-created and added only if the slot
			// is null.
			if (fragments[tabIndex] == null) {
				fragments[tabIndex] = new HomeFragment();
				transaction.add(R.id.content, fragments[tabIndex]);
			}
			// Shows the selected fragment and hides every other one that exists; null slots are
			// skipped because they were never added.
			for (int i = 0; i < fragments.length; i++) {
				if (i == tabIndex) {
					transaction.show(fragments[i]);
				} else {
					if (fragments[i] != null) {
						transaction.hide(fragments[i]);
					}
				}
			}
			((ImageView) findViewById(R.id.menu_img1)).setImageResource(R.drawable.main_tab1_on);
			((TextView) findViewById(R.id.menu_txt1)).setTextColor(getResources().getColor(R.color.color_menu_on));
		} else if (tag == 2) {
			StatusBarUtil.setColor(this, Color.WHITE, 0);
			tabIndex = 1;
			if (fragments[tabIndex] == null) {
				fragments[tabIndex] = new CategoryFragment();
				transaction.add(R.id.content, fragments[tabIndex]);
			}
			for (int i = 0; i < fragments.length; i++) {
				if (i == tabIndex) {
					transaction.show(fragments[i]);
				} else {
					if (fragments[i] != null) {
						transaction.hide(fragments[i]);
					}
				}
			}
			((ImageView) findViewById(R.id.menu_img2)).setImageResource(R.drawable.main_tab2_on);
			((TextView) findViewById(R.id.menu_txt2)).setTextColor(getResources().getColor(R.color.color_menu_on));

		} else if (tag == 3) {
			// Unlike the other two tabs, this tab sets the status bar to bg_color instead of
			// white, and it lights the menu_img4 and menu_txt4 views.
			StatusBarUtil.setColor(this, getResources().getColor(R.color.bg_color), 0);
			tabIndex = 2;
			if (fragments[tabIndex] == null) {
				fragments[tabIndex] = new PurCenterFragment();
				transaction.add(R.id.content, fragments[tabIndex]);
			}
			for (int i = 0; i < fragments.length; i++) {
				if (i == tabIndex) {
					transaction.show(fragments[i]);
				} else {
					if (fragments[i] != null) {
						transaction.hide(fragments[i]);
					}
				}
			}
			((ImageView) findViewById(R.id.menu_img4)).setImageResource(R.drawable.main_tab4_on);
			((TextView) findViewById(R.id.menu_txt4)).setTextColor(getResources().getColor(R.color.color_menu_on));
		}
		// A single commit applies the add, show and hide steps together.
		transaction.commit();
	}

	/**
	 * Turns all three tabs off, so menuClick only needs to light the selected one.
	 */
	private void clearMenu() {
		((ImageView) findViewById(R.id.menu_img1)).setImageResource(R.drawable.main_tab1_off);
		((TextView) findViewById(R.id.menu_txt1)).setTextColor(getResources().getColor(R.color.color_menu_off));
		((ImageView) findViewById(R.id.menu_img2)).setImageResource(R.drawable.main_tab2_off);
		((TextView) findViewById(R.id.menu_txt2)).setTextColor(getResources().getColor(R.color.color_menu_off));
		((ImageView) findViewById(R.id.menu_img4)).setImageResource(R.drawable.main_tab4_off);
		((TextView) findViewById(R.id.menu_txt4)).setTextColor(getResources().getColor(R.color.color_menu_off));
	}

}
