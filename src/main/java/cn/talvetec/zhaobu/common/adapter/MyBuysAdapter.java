/*
 * Lists the user's purchase requests with an image, id, title, time and status button. Each row
 * lets the user toggle the status or refresh the post. getView binds each row, sets click
 * listeners that start statusTask or updateTask with the row holder and a parameter map, and
 * starts imageTask for images not yet cached unless the busy flag is set. caches is a per-position
 * bitmap array shared by getView and imageTask, and setBusy lets the owning screen hold back
 * downloads. Each task takes its inputs as Object varargs in a fixed order and casts them back.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.home.buy.bean.Buy;
import cn.talvetec.zhaobu.mine.MyBuysActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的求购列表适配器
 */
public class MyBuysAdapter extends BaseAdapter {
  private LayoutInflater inflator;
  private List<Buy> dataList;
  /**
   * Indexed by list position and sized to the list in the constructor; a null entry means not
   * downloaded yet.
   */
  private Bitmap[] caches;
  private MyBuysActivity activity;
  /**
   * While true, getView shows the placeholder instead of starting downloads.
   */
  private boolean flag_task_busy;

  public MyBuysAdapter(LayoutInflater inflator, List<Buy> dataList, MyBuysActivity activity) {
    this.inflator = inflator;
    this.dataList = dataList;
    caches = new Bitmap[dataList.size()];
    this.activity = activity;
  }

  /**
   * Arrays.copyOf keeps cached bitmaps by index and truncates or pads with null; for example, with
   * 5 slots and a new list of 8, slots 0 to 4 are kept and slots 5 to 7 are null.
   */
  public void setDataList(List<Buy> dataList) {
    this.dataList = dataList;
    caches = Arrays.copyOf(caches, dataList.size());
  }

  public void setBusy(boolean busy) {
    flag_task_busy = busy;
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

  class ViewHolder {
    TextView _id;//求购序号
    ImageView _image;//求购图片
    TextView _title;//求购标题
    TextView _time;//求购发布时间
    ImageButton _status;
    ImageButton _update;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflator.inflate(R.layout.list_item_mybuys, parent, false);
      viewHolder = new ViewHolder();
      viewHolder._id = convertView.findViewById(R.id.buyId);
      viewHolder._image = convertView.findViewById(R.id.image);
      viewHolder._title = convertView.findViewById(R.id.title);
      viewHolder._time = convertView.findViewById(R.id.time);
      viewHolder._status = convertView.findViewById(R.id._status);
      viewHolder._update = convertView.findViewById(R.id._update);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final Buy data = (Buy) getItem(position);

    viewHolder._id.setText(String.valueOf(data.getBuyId()));
    viewHolder._title.setText(Html.fromHtml(data.getTitle()));
    viewHolder._time.setText(data.getTime());

    // The buy id is stored on the status button; the status listener sends it as buyId, and the
    // update listener casts it back to int and sends it as offerId.
    viewHolder._status.setTag(data.getBuyId());

    //把“更新求购”功能藏起来
    viewHolder._update.setVisibility(View.GONE);

    // The content description carries the status string, which the click listener reads to choose
    // the next status; a null or unrecognised status gets the status_2 drawable.
    if (data.getStatus() != null) {
      if (data.getStatus().equals("寻找中")) {
        viewHolder._status.setImageResource(R.drawable.status_1);
        viewHolder._status.setContentDescription(data.getStatus());

        viewHolder._update.setVisibility(View.VISIBLE);
      } else if (data.getStatus().equals("已找到")) {
        viewHolder._status.setImageResource(R.drawable.status_0);
        viewHolder._status.setContentDescription(data.getStatus());
      } else {
        viewHolder._status.setImageResource(R.drawable.status_2);
        viewHolder._status.setContentDescription(data.getStatus());
      }
    } else {
      viewHolder._status.setImageResource(R.drawable.status_2);
      viewHolder._status.setContentDescription(data.getStatus());
    }

    final ViewHolder holder = viewHolder;

    //切换求购状态
    viewHolder._status.setOnClickListener(new View.OnClickListener() {
      private final String status_0 = "已找到";
      private final String status_1 = "寻找中";

      @Override
      public void onClick(View view) {
        // The button stays disabled until statusTask's onPostExecute turns it back on, so repeated
        // taps cannot send overlapping requests.
        if (view.isEnabled()) {
          view.setEnabled(false);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("buyId", view.getTag());
        ImageButton status = (ImageButton) view;
        // Toggles between the two strings: status_1 is sent as status_0, and anything else,
        // including a null or unknown status, is sent as status_1.
        if (status.getContentDescription() != null && status.getContentDescription().equals(status_1)) {
          params.put("status", status_0);
        } else {
          params.put("status", status_1);
        }
        // The Buy itself is passed along so the task can update its status after the server
        // confirms the change.
        params.put("data", data);

        new statusTask().execute(holder, params);
      }
    });

    //更新求购
    viewHolder._update.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // When no user is logged in, the tap does nothing and gives no feedback.
        if (MyTool.isLogin()) {
          if (view.isEnabled()) {
            view.setEnabled(false);
          }

          Account_M account = MyTool.getAccount();
          String pwd = account.getPassword();
          String username = account.getUsername();
          // Reads the buy id from the status button's tag, where getView stored it for this row.
          int offerId = (int) holder._status.getTag();

          Map<String, Object> params = new HashMap<>();
          params.put("offerId", offerId);
          params.put("username", username);
          params.put("password", pwd);

          new updateTask().execute(holder, params);
        }
      }
    });

    // Uses the cached bitmap if there is one; otherwise it downloads the image, or shows the
    // placeholder while busy or when there is no image name.
    if (data.getImage() != null && !data.getImage().equals("")) {
      if (caches[position] != null) {
        viewHolder._image.setImageBitmap(caches[position]);
      } else {
        // While busy no download starts, so the image only appears on a later getView after
        // setBusy(false).
        if (!flag_task_busy) {
          String url = "http://www.fabric-market.example/sell/ProductPhoto/MiddlePhoto/" + data.getImage();
          new imageTask().execute(viewHolder, position, url);
        } else {
          viewHolder._image.setImageResource(R.drawable.buy);
        }
      }
    } else {
      viewHolder._image.setImageResource(R.drawable.buy);
    }

    return convertView;
  }

  /**
   * Expects its arguments in this order: holder, position and URL string.
   */
  private class imageTask extends AsyncTask<Object, Void, Bitmap> {
    ViewHolder viewHolder;
    int position;

    @Override
    protected Bitmap doInBackground(Object... params) {
      viewHolder = (ViewHolder) params[0];
      position = (int) params[1];
      return ImageTool.DownloadImage(String.valueOf(params[2]));
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // A failed download leaves the row as it is and caches nothing, so a later getView tries
      // again.
      if (result == null) return;
      viewHolder._image.setImageBitmap(result);
      caches[position] = result;
      // Rebinding the list makes the rows read the newly filled cache entry.
      notifyDataSetChanged();
    }
  }

  private class statusTask extends AsyncTask<Object, Void, String> {
    ViewHolder viewHolder;
    Map<String, Object> params;

    @Override
    protected String doInBackground(Object... param) {
      viewHolder = (ViewHolder) param[0];
      params = (Map<String, Object>) param[1];
      return JSONTool.postJsonFeed(params, "http://app.fabric-market.example/user/buyStatusSave");
    }

    @Override
    protected void onPostExecute(String result) {
      // The button is enabled again before the result is checked, so a network or server failure
      // does not leave it disabled.
      if (!viewHolder._status.isEnabled()) {
        viewHolder._status.setEnabled(true);
      }

      if (result == null) {
        cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", activity);
        return;
      }

      try {
        JSONObject jsonObject = new JSONObject(result);
        // Only a result of 1 changes the model and the button; the new status decides both the
        // drawable and whether the update button is shown.
        if (jsonObject.getInt("result") == 1) {
          Buy buy = (Buy) params.get("data");
          String status = String.valueOf(params.get("status"));
          buy.setStatus(status);

          if (status.equals("寻找中")) {
            viewHolder._status.setImageResource(R.drawable.status_1);
            viewHolder._status.setContentDescription(status);

            viewHolder._update.setVisibility(View.VISIBLE);
          } else {
            viewHolder._status.setImageResource(R.drawable.status_0);
            viewHolder._status.setContentDescription(status);

            viewHolder._update.setVisibility(View.GONE);
          }
        } else {
          cn.talvetec.zhaobu.util.MyTool.showMsg("操作失败", activity);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  //更新求购信息
  private class updateTask extends AsyncTask<Object, Void, String> {
    ViewHolder viewHolder;
    Map<String, Object> params;

    @Override
    protected String doInBackground(Object... param) {
      viewHolder = (ViewHolder) param[0];
      params = (Map<String, Object>) param[1];
      return JSONTool.postJsonFeed(params, "https://app.fabric-market.example/manage/updateOfferTime");
    }

    @Override
    protected void onPostExecute(String result) {
      // Enables the update button again on every outcome, including a network failure.
      if (!viewHolder._update.isEnabled()) {
        viewHolder._update.setEnabled(true);
      }

      if (result == null) {
        cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", activity);
        return;
      }

      try {
        JSONObject jsonObject = new JSONObject(result);
        int rst = jsonObject.getInt("result");

        if (rst == 1) {
          // On success the whole activity is recreated, so the list is rebuilt; a result of -1
          // gets its own account-review message, and any other value gets the generic failure
          // message.
          activity.recreate();
        } else if (rst == -1) {
          cn.talvetec.zhaobu.util.MyTool.showMsg("操作失败，帐号还未通过审核", activity);
        } else {
          cn.talvetec.zhaobu.util.MyTool.showMsg("操作失败", activity);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
