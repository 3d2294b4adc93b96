/*
 * Shows the contact details of the company whose ComActivity hosts this fragment. onCreate takes
 * comId from that activity and requests the details at once. onCreateView sets the title from the
 * activity's com field and hands the menu view to setMoreClick. A response fills the contact text
 * views and makes the recovery view open RecoveryActivity with the company name and website; a
 * failure shows a retry button that restores the loading view and requests again.
 */
package cn.talvetec.zhaobu.factory;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 联系方式页面
 * 
 */
public class ContactFragment extends Fragment {
	/**
	 * Cast from getActivity in onCreate, so this fragment works only inside ComActivity, and
	 * onCreateView relies on it being set first.
	 */
	private ComActivity activity;
	/**
	 * Kept in a field so the recovery click sends the website from the latest successful response.
	 */
	private String website;
	private int comId;

	public ContactFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = (ComActivity) getActivity();
		// comId is read once here, and every retry reuses it.
		comId = activity.comId;
		dataTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact, container,
				false);
		
		TextView title = (TextView) rootView.findViewById(R.id.contact_nav_title);
		title.setText(activity.com);
		
		setViewClick(rootView);
		activity.setMoreClick(rootView.findViewById(R.id.contact_nav_menus));
		return rootView;
	}

	
	/**
	 * 设置button按钮事件
	 * */
	private void setViewClick(final View rootView) {
		Button contact_loadretry = (Button) rootView.findViewById(R.id.contact_loadretry);
		contact_loadretry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fail and retry views are swapped back for the loading view before requesting
				// again, as they were on the first load.
				rootView.findViewById(R.id.contact_loading).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.contact_loadfail).setVisibility(View.GONE);
				rootView.findViewById(R.id.contact_loadretry).setVisibility(View.GONE);
				
				dataTask();
			}
		});
	}

	
	/**
	 * 加载数据
	 * */
	private void dataTask() {
		String url = "http://app.talvetec.cn/com/contact?comId=" + comId;
		NetUtils.builder().url(url)
				.get(new NetUtils.CallBack() {
					@Override
					public void onSuccess(final String value) {
						// The callback may arrive on another thread, so views are changed on the
						// UI thread; it reads getActivity() again each time, so it returns once the
						// fragment is detached (the user left).
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null) return;
								// Views are looked up through the activity, so they are found only
								// while this fragment's view is part of the activity's hierarchy.
								getActivity().findViewById(R.id.contact_layout_load).setVisibility(View.GONE);
								getActivity().findViewById(R.id.contact_layout_content).setVisibility(View.VISIBLE);
								
								// Each field is read with getString, so a missing key gives null
								// and the matching text view shows nothing.
								JSONObject jsonobj = JSON.parseObject(value);
								String contact = jsonobj.getString("contact");
								String phone = jsonobj.getString("phone");
								String mobile = jsonobj.getString("mobile");
								String address = jsonobj.getString("address");
								String weixin = jsonobj.getString("weixin");
								website = jsonobj.getString("website");
								
								// 点击后跳转到RecoveryActivity
								getActivity().findViewById(R.id.recovery).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), RecoveryActivity.class);
										intent.putExtra("param1", activity.com);
										intent.putExtra("param2", website);
										startActivity(intent);
									}
								});
								
								TextView con = (TextView) getActivity().findViewById(R.id.contact_contact);
								con.setText(contact);
								con = (TextView) getActivity().findViewById(R.id.contact_phone);
								con.setText(phone);
								con = (TextView) getActivity().findViewById(R.id.contact_mobile);
								con.setText(mobile);
								con = (TextView) getActivity().findViewById(R.id.contact_address);
								con.setText(address);
								con = (TextView) getActivity().findViewById(R.id.contact_weixin);
								con.setText(weixin);
								con = (TextView) getActivity().findViewById(R.id.contact_website);
								con.setText(website);
							}
						});
					}

					@Override
					public void onFail() {
						if (getActivity() == null) return;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null) return;
								// A failure leaves the content hidden and swaps the loading view
								// for the fail text and the retry button that setViewClick wired
								// up.
								getActivity().findViewById(R.id.contact_loading).setVisibility(View.GONE);
								getActivity().findViewById(R.id.contact_loadfail).setVisibility(View.VISIBLE);
								getActivity().findViewById(R.id.contact_loadretry).setVisibility(View.VISIBLE);
							}
						});
					}
				});
	}

}
