/*
 * Shows the user's own offers as rows with a thumbnail, title, date and hit count, plus a per-row
 * menu to refresh, delete or edit an offer and an optional checkbox mode for choosing several. The
 * bitmap array caches lines up with dataList by position: imageTask fills a slot after a download,
 * and delTask and updateTask move the slots along with the list once the server confirms a change.
 * setActivity and setParamsMap must be called before rows are bound or clicked, because the click
 * handlers, the checkbox toggles and the tasks all use the activity and the shared params map.
 * After a server change the tasks notify the adapter held in the activity's adapter field.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.common.bean.Offer;
import cn.talvetec.zhaobu.mine.offer.GoodsEditActivity;
import cn.talvetec.zhaobu.mine.offer.MyGoodsActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsAdapter extends BaseAdapter {
	private MyGoodsActivity activity;
	private LayoutInflater inflator;
	private List<Offer> dataList;
	/**
	 * While true, getView shows the placeholder for an uncached image and starts no download.
	 */
	private boolean flag_task_busy;
	/**
	 * Downloaded thumbnails indexed by list position; an empty slot means not fetched yet or the
	 * download failed.
	 */
	private Bitmap[] caches;
    /**
     * Request body shared by every update and delete; each click writes its own offerId into it
     * before the task posts it.
     */
    private Map<String, Object> params;
    /**
     * Set by each update or delete click and dismissed in the task's onPostExecute.
     */
    private ProgressDialog progressDialog;

	/**
	 * Read by getView to show or hide each row's checkbox area.
	 */
	private boolean flag_checkbox_visibility = false;
	private boolean flag_checkbox_checked = false;

	public MyGoodsAdapter(LayoutInflater inflator, List<Offer> dataList) {
		this.inflator = inflator;
		this.dataList = dataList;
		// One empty cache slot per item, so positions index the cache directly.
		caches = new Bitmap[dataList.size()];
	}
	
	public void setParamsMap(Map<String, Object> params) {
		this.params = params;
	}
	
	public void setActivity(MyGoodsActivity activity) {
		this.activity=activity;
	}

	public void setDataList(List<Offer> dataList) {
		// Arrays.copyOf keeps the cached bitmaps at their old positions, so it is used only for the
		// same list grown by a page; another list starts with none.
		caches = dataList == this.dataList ? Arrays.copyOf(caches, dataList.size()) : new Bitmap[dataList.size()];
		this.dataList = dataList;
	}
	
	public List<Offer> getDataList() {
		return dataList;
	}

	/**
	 * 显示复选框
	 */
	public void showCheckBoxes() {
		// Both show and hide clear the select-all state and every item first, so a newly shown set
		// of checkboxes always starts unchecked.
		flag_checkbox_checked=false;
		for (Offer offer : dataList) { offer.setChecked(false); }
		((CheckBox)activity.findViewById(R.id._checkAll)).setChecked(false);
		flag_checkbox_visibility = true;
		activity.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		notifyDataSetChanged();
	}

	/**
	 * 隐藏复选框
	 */
	public void hideCheckBoxes() {
		flag_checkbox_checked=false;
		for (Offer offer : dataList) { offer.setChecked(false); }
		((CheckBox)activity.findViewById(R.id._checkAll)).setChecked(false);
		flag_checkbox_visibility = false;
		activity.findViewById(R.id.bottomView).setVisibility(View.GONE);
		notifyDataSetChanged();
	}

	/**
	 * 全选
	 */
	public void checkAll() {
		flag_checkbox_checked = true;
		// Only the items' flags change here; the rebind that follows copies each flag into the
		// visible checkboxes.
		for (Offer offer : dataList) { offer.setChecked(true); }
		notifyDataSetChanged();
	}

	/**
	 * 取消全选
	 */
	public void uncheckAll() {
		flag_checkbox_checked = false;
		for (Offer offer : dataList) { offer.setChecked(false); }
		notifyDataSetChanged();
	}

	/**
	 * 是否正在加载中
	 */
	public void setBusy(boolean flag_task_busy) {
		// Only gates new downloads; images already in the cache are still shown while busy.
		this.flag_task_busy = flag_task_busy;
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
		// The id is the position, so it changes when an offer is deleted or moved to the top.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder finalViewHolder;
		ViewHolder viewHolder;
		// A fresh row looks up its views once and keeps them in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {
			// 没有使用过holder
			convertView = inflator.inflate(R.layout.list_item_mygoods, parent, false);
			viewHolder = new ViewHolder();
			viewHolder._image = convertView.findViewById(R.id._image);
			viewHolder._title = convertView.findViewById(R.id._title);
			viewHolder._time = convertView.findViewById(R.id._time);
			viewHolder._hits = convertView.findViewById(R.id._hits);
			viewHolder._menu = convertView.findViewById(R.id._menu);
			viewHolder.layout_edit=convertView.findViewById(R.id.layout_edit);
			viewHolder._update=convertView.findViewById(R.id._update);
			viewHolder._delete=convertView.findViewById(R.id._delete);
			viewHolder._edit=convertView.findViewById(R.id._edit);
			viewHolder._check=convertView.findViewById(R.id._check);
			viewHolder.layout_check=convertView.findViewById(R.id.layout_check);
			convertView.setTag(viewHolder);
		} else {
			// 使用过holder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Anonymous listeners can only capture a final local, so the holder is copied here.
		finalViewHolder=viewHolder;
		
		final Offer one = (Offer) getItem(position);
		// The checkbox shows the item's own checked state, which select-all sets on every item.
		// The listener left from the row this view last showed is dropped before setChecked.
		viewHolder._check.setOnCheckedChangeListener(null);
		if (flag_checkbox_visibility) {
			viewHolder.layout_check.setVisibility(View.VISIBLE);
			if (one.isChecked()) {
				viewHolder._check.setChecked(true);
			} else {
				viewHolder._check.setChecked(false);
			}
		} else {
			viewHolder.layout_check.setVisibility(View.GONE);
			viewHolder._check.setChecked(false);
		}
		// The listener writes to the item at this position, so a tap changes the checked flag that
		// later rebinds read back.
		viewHolder._check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataList.get(position).setChecked(isChecked);
				
			}
			
		});

		viewHolder._time.setText(one.getTime());
		viewHolder._title.setText(one.getTitle());
		viewHolder._time.setText("日期："+one.getTime());
		viewHolder._hits.setText("浏览："+one.getHits());
		// The edit bar's open state lives in the row's views: each tap flips the bar's visibility
		// and swaps the menu icon to match.
		viewHolder._menu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(finalViewHolder.layout_edit.getVisibility()==View.GONE){
					finalViewHolder.layout_edit.setVisibility(View.VISIBLE);
					finalViewHolder._menu.setImageResource(R.drawable.goods_menu_on);
				}else{
					finalViewHolder.layout_edit.setVisibility(View.GONE);
					finalViewHolder._menu.setImageResource(R.drawable.goods_menu_off);
				}
			}
			
		});
		// Shows a progress dialog that the user cannot cancel, then posts the offer id to the
		// refresh endpoint. The holder goes along so the task can close this row's edit bar
		// afterwards.
		viewHolder._update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(activity,null,"数据处理中...",true,false);
				params.put("offerId", one.getOfferId());
				String url = "https://app.market.example/manage/updateOfferTime";
				new updateTask().execute(url, finalViewHolder);
			}
			
		});
		// Nothing is sent until the user confirms; the negative button only closes the dialog.
		viewHolder._delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				builder.setTitle("删除");
				builder.setMessage("确认删除吗？");
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = ProgressDialog.show(activity,null,"数据处理中...",true,false);
						params.put("offerId", one.getOfferId());
						String url = "https://app.market.example/manage/delOffer";
						new delTask().execute(url, finalViewHolder);
						
						dialog.dismiss();
					}
					
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				builder.create().show();
			}
			
		});
		// Opens the edit screen with the offer's parent category id under "param" and the offer id
		// under "offerId".
		viewHolder._edit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,GoodsEditActivity.class);
				intent.putExtra("param", one.getParentCategoryId());
				intent.putExtra("offerId", one.getOfferId());
				activity.startActivity(intent);
			}
			
		});
		
		// With no image name the placeholder is shown. For example, position 3 with image "a.jpg",
		// an empty caches[3] and not busy shows the placeholder and starts imageTask on the
		// middle-photo URL ending in "a.jpg". On success the bitmap lands in caches[3], and the
		// rebind shows it from the cache.
		if (one.getImage() != null && !one.getImage().equals("")) {
			if (caches[position] != null) {
				viewHolder._image.setImageBitmap(caches[position]);
			} else {
				if (!flag_task_busy) {
					viewHolder._image.setImageResource(R.drawable.noimg);
					String imageUrl = "http://www.market.example/sell/ProductPhoto/MiddlePhoto/" + one.getImage();
					new imageTask().execute(viewHolder, position, imageUrl);
				} else {
					viewHolder._image.setImageResource(R.drawable.noimg);
				}
			}
		} else {
			viewHolder._image.setImageResource(R.drawable.noimg);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView _image;
		TextView _title;
		TextView _time;
		TextView _hits;
		ImageView _menu;
		View layout_edit;
		View _update;
		View _delete;
		View _edit;
		CheckBox _check;
		View layout_check;
	}
	
    private class imageTask extends AsyncTask<Object, Void, Bitmap> {
        ViewHolder viewHolder;
        int position;
        /**
         * Field initializers run at construction on the UI thread, so this holds the list that was
         * current when the download started.
         */
        List<Offer> list = dataList;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // execute must be given the holder, the position and the URL, in that order.
            viewHolder = (ViewHolder) params[0];
            position = (Integer) params[1];
            return ImageTool.DownloadImage(String.valueOf(params[2]));
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download leaves the cache slot empty, so the next bind of that position
            // tries again. A result for a list that setDataList has since replaced is dropped.
            if (result == null || list != dataList) {
                return;
            }
            viewHolder._image.setImageBitmap(result);
            // The slot is filled before the rebind, so the row now at this position draws the
            // bitmap from the cache.
            caches[position] = result;
            notifyDataSetChanged();
        }
    }
	
	private class delTask extends AsyncTask<Object, Void, String> {
		private ViewHolder viewHolder;

		@Override
		protected String doInBackground(Object... params) {
			// execute must be given the URL first and the row holder second.
			viewHolder=(ViewHolder) params[1];
			// Posts the adapter's shared params map, not the varargs array, to the given URL.
			return JSONTool.postJsonFeed(MyGoodsAdapter.this.params, String.valueOf(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// A null body is reported as a network failure; the progress dialog is already closed
			// above in every case.
			if (result == null) {
				MyTool.showMsg("网络连接失败",activity);
			} else {
				try {
					JSONObject jobject = new JSONObject(result);
					int response = jobject.getInt("result");

					if (response == 1) {
						// The server echoes the deleted offer's id, and the matching item is
						// removed by that id rather than by row position.
						int id = jobject.getInt("callbackInt");
						for(int i=0;i<dataList.size();i++){
							if(dataList.get(i).getOfferId()==id){
								dataList.remove(i);
								// The cache slots after the removed item move left by one to stay
								// lined up with the list. For example, with 5 slots and i = 2,
								// slots 3 and 4 move to 2 and 3 and slot 4 is cleared. The array
								// keeps its length, and getView only reads positions below the
								// list size.
								System.arraycopy(caches, i + 1, caches, i, caches.length - i - 1);
								caches[caches.length - 1] = null;
							}
						}
						// Closes the edit bar on the row that was tapped.
						viewHolder.layout_edit.setVisibility(View.GONE);
						viewHolder._menu.setImageResource(R.drawable.goods_menu_off);
						activity.adapter.notifyDataSetChanged();
					} else if (response == -1) {
						// A result of -1 means the server rejected the login, so the user is asked
						// to sign in again.
						MyTool.showMsg("帐号或密码错误，请重新登录", activity);
					} else {
						MyTool.showMsg("操作失败",activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	private class updateTask extends AsyncTask<Object, Void, String> {
		private ViewHolder viewHolder;

		@Override
		protected String doInBackground(Object... params) {
			// Same order as delTask: the URL first, then the row holder.
			viewHolder=(ViewHolder) params[1];
			return JSONTool.postJsonFeed(MyGoodsAdapter.this.params, String.valueOf(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result == null) {
				MyTool.showMsg("网络连接失败",activity);
			} else {
				try {
					JSONObject jobject = new JSONObject(result);
					int response = jobject.getInt("result");

					if (response == 1) {
						int id = jobject.getInt("callbackInt");
						for(int i=0;i<dataList.size();i++){
							Offer offer=dataList.get(i);
							if(offer.getOfferId()==id){
								dataList.remove(i);
								// Moving an offer to index 0 shifts the items in front of it,
								// so their cached bitmaps shift with them.
								dataList.add(0,offer);
								Bitmap image = caches[i];
								// For example, with i = 3, slots 0 to 2 shift to 1 to 3 and the
								// old slot 3 goes to 0, matching the list after the offer moves to
								// the top.
								System.arraycopy(caches, 0, caches, 1, i);
								caches[0] = image;
							}
						}
						viewHolder.layout_edit.setVisibility(View.GONE);
						viewHolder._menu.setImageResource(R.drawable.goods_menu_off);
						activity.adapter.notifyDataSetChanged();
					} else if (response == -1) {
						MyTool.showMsg("帐号或密码错误，请重新登录", activity);
					} else {
						MyTool.showMsg("操作失败",activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
