/*
 * Renders a mixed list in which each element of an untyped list is drawn with one of three row
 * layouts, chosen by the element's runtime class. getItemViewType sends Offer to the offer row,
 * Pur_M to the purchase row and anything else to the topic row. getView uses the same choice to
 * pick the layout to inflate and to cast the recycled holder, so the two must stay in step. Each
 * row kind keeps its own holder as the view's tag, filled once at inflation and reused when the
 * view is recycled. The adapter keeps the caller's list reference rather than its own list.
 */
package cn.talvetec.zhaobu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Offer;
import cn.talvetec.zhaobu.a.global.model.Pur_M;
import cn.talvetec.zhaobu.a.global.model.Topic_M;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter200318 extends BaseAdapter {
  private Activity activity;
  /**
   * Elements may be of mixed types; any element that is neither Offer nor Pur_M is cast to Topic_M
   * in getView, so another type there throws ClassCastException.
   */
  private List<?> dataList;

  private static final int VIEW_TYPE_TOPIC = 0;
  private static final int VIEW_TYPE_OFFER = 1;
  private static final int VIEW_TYPE_PUR = 2;

  public HomeAdapter200318(Activity activity, List<?> dataList) {
    this.activity = activity;
    this.dataList = dataList;
  }

  /**
   * Checks Offer first, then Pur_M, and falls back to topic; for example an Offer at position 2
   * yields 1, so getView inflates the offer layout for it.
   */
  public int getItemViewType(int position) {
    Object item = getItem(position);
    if (item instanceof Offer) {
      return VIEW_TYPE_OFFER;
    } else if (item instanceof Pur_M) {
      return VIEW_TYPE_PUR;
    }
    return VIEW_TYPE_TOPIC;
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
  public int getViewTypeCount() {
    // ListView requires every value returned by getItemViewType to be below this count; the types
    // actually returned are 0 to 2.
    return 4;
  }

  private class TopicViewHolder {
    private TextView _text;
  }

  /**
   * Holds the offer row's views; the six param slots are filled in order from the optional fields
   * gathered in getView.
   */
  private class GoodViewHoler {
    private View _bottomBorder;
    private TextView _title;
    private TextView _stock;
    private TextView _time;
    private TextView _param1;
    private TextView _param2;
    private TextView _param3;
    private TextView _param4;
    private TextView _param5;
    private TextView _param6;
  }

  private class PurViewHolder {
    private View _bottomBorder;
    private TextView _title;
    private TextView _time;
    private TextView _quantity;
    private ViewGroup _quantityLayout;
    private ImageView _pic0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    switch (viewType) {
      case VIEW_TYPE_OFFER:
        GoodViewHoler viewHolder;
        // ListView only passes back a view of the same view type, so the tag cast below matches
        // the holder created here.
        if (convertView == null) {
          convertView = activity.getLayoutInflater().inflate(R.layout.adapter_offer2, parent, false);
          viewHolder = new GoodViewHoler();
          viewHolder._bottomBorder = convertView.findViewById(R.id.bottomBorder);
          viewHolder._title = convertView.findViewById(R.id.title);
          viewHolder._stock = convertView.findViewById(R.id.stock);
          viewHolder._time = convertView.findViewById(R.id.time);
          viewHolder._param1 = convertView.findViewById(R.id.param1);
          viewHolder._param2 = convertView.findViewById(R.id.param2);
          viewHolder._param3 = convertView.findViewById(R.id.param3);
          viewHolder._param4 = convertView.findViewById(R.id.param4);
          viewHolder._param5 = convertView.findViewById(R.id.param5);
          viewHolder._param6 = convertView.findViewById(R.id.param6);
          convertView.setTag(viewHolder);
        } else {
          viewHolder = (GoodViewHoler) convertView.getTag();
        }

        // Only the final row hides its bottom divider; every other row must set it back to
        // visible, because a recycled view may last have been the final row.
        if (position == dataList.size() - 1) {
          viewHolder._bottomBorder.setVisibility(View.GONE);
        } else {
          viewHolder._bottomBorder.setVisibility(View.VISIBLE);
        }

        Offer offer = (Offer) dataList.get(position);
        viewHolder._title.setText(offer.getTitle());
        // State 1 shows the stock label; otherwise it becomes INVISIBLE, so it still keeps its
        // space and the row layout does not shift.
        if (offer.getState() == 1) {//有货
          viewHolder._stock.setVisibility(View.VISIBLE);
        } else {
          viewHolder._stock.setVisibility(View.INVISIBLE);
        }
        viewHolder._time.setText(offer.getUpdateTimeStr());

        // Collects up to six labelled strings in a fixed order and skips empty fields; for
        // example, if only getWs and getKz are non-empty, params has two entries, which go to
        // param1 and param2.
        List<String> params = new ArrayList<>();
        if (StringUtils.isNotEmpty(offer.getJs())) {
          params.add("经丝：" + offer.getJs());
        }
        if (StringUtils.isNotEmpty(offer.getWs())) {
          params.add("纬丝：" + offer.getWs());
        }
        if (StringUtils.isNotEmpty(offer.getGg())) {
          params.add("规格：" + offer.getGg());
        }
        if (StringUtils.isNotEmpty(offer.getMf())) {
          params.add("门幅：" + offer.getMf());
        }
        if (StringUtils.isNotEmpty(offer.getKz())) {
          params.add("克重：" + offer.getKz());
        }
        if (StringUtils.isNotEmpty(offer.getPriceStr())) {
          params.add("价格：" + offer.getPriceStr());
        }

        // Hides all six slots first, so a recycled row never shows stale text from an earlier
        // offer; the nested checks below then show only the first paramSize slots.
        viewHolder._param1.setVisibility(View.GONE);
        viewHolder._param2.setVisibility(View.GONE);
        viewHolder._param3.setVisibility(View.GONE);
        viewHolder._param4.setVisibility(View.GONE);
        viewHolder._param5.setVisibility(View.GONE);
        viewHolder._param6.setVisibility(View.GONE);

        // With paramSize 3, param1 to param3 become visible with entries 0 to 2, and param4 to
        // param6 stay GONE.
        int paramSize = params.size();
        if (paramSize > 0) {
          viewHolder._param1.setVisibility(View.VISIBLE);
          viewHolder._param1.setText(params.get(0));

          if (paramSize > 1) {
            viewHolder._param2.setVisibility(View.VISIBLE);
            viewHolder._param2.setText(params.get(1));

            if (paramSize > 2) {
              viewHolder._param3.setVisibility(View.VISIBLE);
              viewHolder._param3.setText(params.get(2));

              if (paramSize > 3) {
                viewHolder._param4.setVisibility(View.VISIBLE);
                viewHolder._param4.setText(params.get(3));

                if (paramSize > 4) {
                  viewHolder._param5.setVisibility(View.VISIBLE);
                  viewHolder._param5.setText(params.get(4));

                  if (paramSize > 5) {
                    viewHolder._param6.setVisibility(View.VISIBLE);
                    viewHolder._param6.setText(params.get(5));
                  } else {
                    viewHolder._param6.setVisibility(View.GONE);
                  }
                } else {
                  viewHolder._param5.setVisibility(View.GONE);
                  viewHolder._param6.setVisibility(View.GONE);
                }
              } else {
                viewHolder._param4.setVisibility(View.GONE);
                viewHolder._param5.setVisibility(View.GONE);
                viewHolder._param6.setVisibility(View.GONE);
              }
            } else {
              viewHolder._param3.setVisibility(View.GONE);
              viewHolder._param4.setVisibility(View.GONE);
              viewHolder._param5.setVisibility(View.GONE);
              viewHolder._param6.setVisibility(View.GONE);
            }
          } else {
            viewHolder._param2.setVisibility(View.GONE);
            viewHolder._param3.setVisibility(View.GONE);
            viewHolder._param4.setVisibility(View.GONE);
            viewHolder._param5.setVisibility(View.GONE);
            viewHolder._param6.setVisibility(View.GONE);
          }
        } else {
          viewHolder._param1.setVisibility(View.GONE);
          viewHolder._param2.setVisibility(View.GONE);
          viewHolder._param3.setVisibility(View.GONE);
          viewHolder._param4.setVisibility(View.GONE);
          viewHolder._param5.setVisibility(View.GONE);
          viewHolder._param6.setVisibility(View.GONE);
        }

        break;
      case VIEW_TYPE_PUR:
        PurViewHolder purHolder;
        if (convertView == null) {
          // The purchase row uses ids with a leading underscore, except quantityLayout.
          convertView = activity.getLayoutInflater().inflate(R.layout.cell_pur2, parent, false);
          purHolder = new PurViewHolder();
          purHolder._bottomBorder = convertView.findViewById(R.id._bottomBorder);
          purHolder._title = convertView.findViewById(R.id._title);
          purHolder._time = convertView.findViewById(R.id._time);
          purHolder._quantity = convertView.findViewById(R.id._quantity);
          purHolder._quantityLayout = convertView.findViewById(R.id.quantityLayout);
          purHolder._pic0 = convertView.findViewById(R.id._pic0);

          convertView.setTag(purHolder);
        } else {
          purHolder = (PurViewHolder) convertView.getTag();
        }

        if (position == dataList.size() - 1) {
          purHolder._bottomBorder.setVisibility(View.GONE);
        } else {
          purHolder._bottomBorder.setVisibility(View.VISIBLE);
        }

        Pur_M purM = (Pur_M) dataList.get(position);
        purHolder._title.setText(purM.getTitle());
        purHolder._time.setText(purM.getTime());
        purHolder._quantity.setText(purM.getQuantity());
        // The quantity text is always set, but its whole container is hidden when the quantity is
        // empty, so no bare label is left showing.
        if (StringUtils.isEmpty(purM.getQuantity())) {
          purHolder._quantityLayout.setVisibility(View.GONE);
        } else {
          purHolder._quantityLayout.setVisibility(View.VISIBLE);
        }

        String pic0 = purM.getImage0();
        // With no image name the picture is removed from the layout; otherwise Glide loads the
        // name appended to a fixed base path into the row's ImageView.
        if (StringUtils.isEmpty(pic0)) {
          purHolder._pic0.setVisibility(View.GONE);
        } else {
          purHolder._pic0.setVisibility(View.VISIBLE);
          Glide.with(activity).load("http://www.fabric-market.example/sell/ProductPhoto/MiddlePhoto/" + pic0).into(purHolder._pic0);
        }

        break;
      // Topic rows have no bottom divider handling and show only their text.
      default:
        TopicViewHolder topicHolder;
        if (convertView == null) {
          convertView = activity.getLayoutInflater().inflate(R.layout.cell_topic, parent, false);
          topicHolder = new TopicViewHolder();
          topicHolder._text = convertView.findViewById(R.id._text);
          convertView.setTag(topicHolder);
        } else {
          topicHolder = (TopicViewHolder) convertView.getTag();
        }

        Topic_M topic = (Topic_M) dataList.get(position);
        topicHolder._text.setText(topic.getText());
        break;
    }
    return convertView;
  }
}
