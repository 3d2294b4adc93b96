/*
 * Renders a buyer's offers two to a row: each list element is a map whose "left" and optional
 * "right" Offer fill the two halves of a list_item_pic row. getView binds each title at once, then
 * starts one imageTask per half to fetch its photo off the UI thread. It also wires each half to
 * open BuyDetailActivity for its offer, through the given activity. Before a task starts, the
 * half's ImageView is tagged with the photo path, and the task rereads that tag when it finishes,
 * so a recycled row that now shows another offer keeps its own image.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.bean.Offer;
import cn.talvetec.zhaobu.home.buy.BuyDetailActivity;
import cn.talvetec.zhaobu.home.buy.BuysOfBuyerActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OtherBuysAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	/**
	 * One element per row; every map must hold a "left" offer, while "right" may be absent, as for
	 * an odd last item.
	 */
	private List<HashMap<String, Offer>> dataList;
	private BuysOfBuyerActivity activity;

	public OtherBuysAdapter(LayoutInflater inflator, List<HashMap<String, Offer>> dataList, BuysOfBuyerActivity activity) {
		this.inflator = inflator;
		this.dataList = dataList;
		this.activity = activity;
	}

	/**
	 * Only swaps the reference; the list shows the new rows after notifyDataSetChanged is called.
	 */
	public void setDataList(List<HashMap<String, Offer>> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated once and its child views are kept in a ViewHolder on the row's
		// tag, so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.list_item_pic, parent, false);
			viewHolder = new ViewHolder();
			viewHolder._name1 = (TextView) convertView.findViewById(R.id._name1);
			viewHolder._name2 = (TextView) convertView.findViewById(R.id._name2);
			viewHolder._img1 = (ImageView) convertView.findViewById(R.id._img1);
			viewHolder._img2 = (ImageView) convertView.findViewById(R.id._img2);
			viewHolder._left = convertView.findViewById(R.id._left);
			viewHolder._right = convertView.findViewById(R.id._right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Offer> hashMap = dataList.get(position);
		// left is used below without a null check, so a row map without "left" fails here.
		final Offer left = hashMap.get("left");
		final Offer right = hashMap.get("right");

		viewHolder._name1.setText(left.getTitle());
		// The task receives all its inputs in one map: the photo path, which half it fills and the
		// row's holder.
		Map<String, Object> leftParams = new HashMap<String, Object>();
		leftParams.put("path", left.getPhoto0());
		leftParams.put("flag", "left");
		leftParams.put("viewHolder", viewHolder);
		// Each image's tag names the path its cell shows; a task for another path leaves the cell.
		viewHolder._img1.setTag(left.getPhoto0());
		new imageTask().execute(leftParams);
		viewHolder._left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BuyDetailActivity.class);
				// The detail screen receives the offer id under the "param" extra.
				intent.putExtra("param", left.getOfferId());
				activity.startActivity(intent);
			}
		});

		// A null "right" clears the second cell's title, image and the click listener a recycled
		// view had.
		if (right != null) {
			viewHolder._name2.setText(right.getTitle());
			Map<String, Object> rightParams = new HashMap<String, Object>();
			rightParams.put("path", right.getPhoto0());
			rightParams.put("flag", "right");
			rightParams.put("viewHolder", viewHolder);
			viewHolder._img2.setTag(right.getPhoto0());
			new imageTask().execute(rightParams);
			viewHolder._right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, BuyDetailActivity.class);
					intent.putExtra("param", right.getOfferId());
					activity.startActivity(intent);
				}
			});
		} else {
			viewHolder._name2.setText("");
			viewHolder._img2.setTag(null);
			viewHolder._img2.setImageBitmap(null);
			viewHolder._right.setOnClickListener(null);
		}

		return convertView;
	}

	class ViewHolder {
		TextView _name1;
		TextView _name2;
		ImageView _img1;
		ImageView _img2;
		View _left;
		View _right;
	}

	/**
	 * The fields are filled in doInBackground and read back in onPostExecute on the UI thread.
	 */
	private class imageTask extends AsyncTask<Map<String, Object>, Void, Uri> {
		private ViewHolder viewHolder;
		private String flag;
		private String photo;

		@Override
		protected Uri doInBackground(Map<String, Object>... params) {
			if (params != null && params.length > 0) {
				Map<String, Object> map = params[0];
				String path = (String) map.get("path");
				photo = path;
				flag = (String) map.get("flag");
				viewHolder = (ViewHolder) map.get("viewHolder");

				// A path must be "dir/name". For example, "a1/p.jpg" splits into "a1" and "p.jpg",
				// so the photo is fetched from the middle-photo URL plus the path and stored
				// locally under "sell/ProductPhoto/MiddlePhoto/a1/" as "p.jpg". A null, empty or
				// other-shaped path returns null.
				if (path != null && !path.isEmpty()) {
					String uri = "http://www.fabric.example/sell/ProductPhoto/MiddlePhoto/" + path;
					String[] pathArray = path.split("/");
					if (pathArray.length == 2) {
						String name = pathArray[1];
						path = "sell/ProductPhoto/MiddlePhoto/" + pathArray[0] + "/";
						return ImageTool.getImage(uri, path, name);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Uri uri) {
			// The result is dropped when the target ImageView's tag no longer equals this task's
			// path, because the row was rebound to another offer in the meantime.
			if (!Objects.equals(photo, (flag.equals("left") ? viewHolder._img1 : viewHolder._img2).getTag())) {
				return;
			}
			if (uri != null) {
				if (flag.equals("left")) {
					viewHolder._img1.setImageBitmap(MyTool.getImage(uri));
					// Height is set to the view's current width so the picture cell stays square.
					viewHolder._img1.getLayoutParams().height = viewHolder._img1.getWidth();
				} else {
					viewHolder._img2.setImageBitmap(MyTool.getImage(uri));
					viewHolder._img2.getLayoutParams().height = viewHolder._img2.getWidth();
				}
			} else {
				// A null Uri, from a bad path or a failed fetch, shows the noimg placeholder at
				// the same square size.
				if (flag.equals("left")) {
					viewHolder._img1.setImageResource(R.drawable.noimg);
					viewHolder._img1.getLayoutParams().height = viewHolder._img1.getWidth();
				} else {
					viewHolder._img2.setImageResource(R.drawable.noimg);
					viewHolder._img2.getLayoutParams().height = viewHolder._img2.getWidth();
				}
			}
		}
	}
}
