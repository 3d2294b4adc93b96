/*
 * Binds a list of Pur_M records into a ListView on a purchase-detail screen, choosing one of three
 * row layouts from each record's flag: flag 1 gives a matched-supplier row, flag 2 a quote row
 * with a masked phone, and any other value the detail row. getView recycles convertView through
 * one ViewHolder class per layout, fills text at once and starts background tasks for images.
 * logoTask fetches a single logo into one ImageView. flashTask fetches up to three product photos,
 * then fills the detail row's Gallery and restyles the host activity's navigation bar and list
 * margins. The activity given to the constructor serves dp conversion, view lookups and starting
 * the dial, buyer and image screens.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.RegexUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Pur_M;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.common.adapter.GalleryAdapter;
import cn.talvetec.zhaobu.common.view.CornerImageView;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BuyDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Also searched by flashTask for the navigation bar views and the list view, so those ids must
     * exist in its layout.
     */
    private Activity activity;//调用者的activity

    /**
     * Read by getCount, getItemViewType and getView and indexed directly by row position, so it
     * must not be null.
     */
    private List<Pur_M> dataList;
    /**
     * These values are returned by getItemViewType and serve as the ListView recycling keys, so a
     * convertView handed back to getView carries the holder of the same type.
     */
    private final int TYPE_0 = 0;//详情
    private final int TYPE_1 = 1;//匹配
    private final int TYPE_2 = 2;//报价

    /**
     * 详情界面的适配器
     */
    BuyDetailAdapter(LayoutInflater inflater, List<Pur_M> datas, Activity activity) {
        super();
        this.inflater = inflater;
        this.dataList = datas;
        this.activity = activity;
    }

    /**
     * Swaps the backing list without notifying observers; the caller must call
     * notifyDataSetChanged afterwards for the ListView to redraw with the new size and types.
     */
    public void setDataList(List<Pur_M> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;//有4个类型
    }

    @Override
    public int getItemViewType(int position) {
        // Flag 1 maps to TYPE_1 (adapter_matches) and flag 2 to TYPE_2 (adapter_quotes2). Zero,
        // negative or any other value falls through to TYPE_0 and the adapter_pur layout.
        Pur_M pur_m = dataList.get(position);
        int flag = pur_m.getFlag();
        if (flag == 1) {
            return TYPE_1;
        } else if (flag == 2) {
            return TYPE_2;
        } else {
            return TYPE_0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks both the layout to inflate and the holder class read back from getTag. A
        // convertView arrives only after the ListView has matched its type, so the casts below
        // hold.
        int type = getItemViewType(position);
        View view;
        switch (type) {
            case TYPE_2://报价人
                ViewHolder2 holder2;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.adapter_quotes2, parent, false);
                    holder2 = new ViewHolder2();
                    holder2._phone = (TextView) view.findViewById(R.id.phone);
                    holder2._price = (TextView) view.findViewById(R.id.price);
                    holder2._stock = (TextView) view.findViewById(R.id.stock);
                    holder2._time = (TextView) view.findViewById(R.id.time);
                    view.setTag(holder2);
                } else {
                    view = convertView;
                    holder2 = (ViewHolder2) view.getTag();
                }
                final Pur_M pur_m2 = dataList.get(position);
                String phone2 = pur_m2.getPhone();
                // With no phone every digit stays hidden. Otherwise only the first three
                // characters remain, e.g. 13812345678 becomes 138 followed by eight asterisks. A
                // non-mobile value of three characters or fewer keeps the fully hidden default,
                // which also keeps substring away from a short string.
                String maskedPhone = "***********";
                if (!StringUtils.isEmpty(phone2)) {
                    if (RegexUtils.isMobile(phone2))
                        maskedPhone = phone2.substring(0, 3) + "********";
                    else {
                        if (phone2.length() > 3) {
                            maskedPhone = phone2.substring(0, 3) + "********";
                        }
                    }
                }
                holder2._phone.setText(maskedPhone);
                String price = pur_m2.getPrice();
                // Price and stock are hidden when blank and set visible again otherwise, because a
                // recycled view may still carry the previous row's visibility.
                if (!StringUtils.isEmpty(price)) {
                    holder2._price.setText("报价" + price);
                    holder2._price.setVisibility(View.VISIBLE);
                } else {
                    holder2._price.setVisibility(View.GONE);
                }
                String stock = pur_m2.getStock();
                if (!StringUtils.isEmpty(stock)) {
                    holder2._stock.setText(stock);
                    holder2._stock.setVisibility(View.VISIBLE);
                } else {
                    holder2._stock.setVisibility(View.GONE);
                }
                Date createTime = pur_m2.getCreateTime();
                // Only the day is shown, formatted with the device's default locale.
                String time2 = TimeUtils.date2String(createTime, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                holder2._time.setText(time2);
                break;

            case TYPE_1://匹配人
                ViewHolder1 holder1;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.adapter_matches, parent, false);
                    holder1 = new ViewHolder1();
                    holder1._logo = (ImageView) view.findViewById(R.id._logo);
                    holder1._image0 = (ImageView) view.findViewById(R.id._image0);
                    holder1._image1 = (ImageView) view.findViewById(R.id._image1);
                    holder1._image2 = (ImageView) view.findViewById(R.id._image2);
                    holder1._detail = (TextView) view.findViewById(R.id._detail);
                    holder1._com = (TextView) view.findViewById(R.id._com);
                    holder1._contact = (TextView) view.findViewById(R.id._contact);
                    holder1._phone = (TextView) view.findViewById(R.id._phone);
                    holder1._stock = (TextView) view.findViewById(R.id._stock);
                    holder1.layout_last = (TextView) view.findViewById(R.id.layout_last);
                    holder1._arrow = (ImageView) view.findViewById(R.id._arrow);
                    view.setTag(holder1);
                } else {
                    view = convertView;
                    holder1 = (ViewHolder1) view.getTag();
                }
                // The footer text appears only under the last row of the whole list; with five
                // records, only position 4 shows it.
                int size1 = dataList.size();
                if (position == size1 - 1)
                    holder1.layout_last.setVisibility(View.VISIBLE);
                else
                    holder1.layout_last.setVisibility(View.GONE);

                Pur_M pur_m1 = dataList.get(position);

                String logo1 = pur_m1.getLogo();
                // Resetting to the default head before the async load keeps a recycled row from
                // showing the previous record's logo while the new one downloads.
                holder1._logo.setImageResource(R.drawable.head_default);
                if (!TextUtils.isEmpty(logo1)) {
                    logoTask logoTask = new logoTask(holder1._logo);
                    logoTask.execute(logo1);
                }

                // The three image slots of this layout are hidden on every bind, and nothing in
                // this adapter fills them.
                holder1._image0.setVisibility(View.GONE);
                holder1._image1.setVisibility(View.GONE);
                holder1._image2.setVisibility(View.GONE);

                String detail = pur_m1.getDetail();
                // Detail is rendered as HTML when present, and its view is hidden when the text is
                // null or empty.
                if (TextUtils.isEmpty(detail)) holder1._detail.setVisibility(View.GONE);
                else {
                    holder1._detail.setVisibility(View.VISIBLE);
                    holder1._detail.setText(Html.fromHtml(detail));
                }

                int userId1 = pur_m1.getUserId();
                // The arrow is shown only for records with a positive userId.
                if (userId1 > 0) holder1._arrow.setVisibility(View.VISIBLE);
                else holder1._arrow.setVisibility(View.GONE);

                String com = pur_m1.getComName();
                holder1._com.setText(com);

                String contact = pur_m1.getContact();
                holder1._contact.setText(contact);

                String phone1 = pur_m1.getPhone();
                holder1._phone.setText(phone1);
                // The listener is set only when a phone exists, and cleared otherwise, so a recycled
                // view never dials an earlier row's number.
                if (!TextUtils.isEmpty(phone1)) {
                    holder1._phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // still confirms the call.
                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone1));
                            activity.startActivity(dialIntent);
                        }
                    });
                } else {
                    holder1._phone.setOnClickListener(null);
                }

                String stock1 = pur_m1.getStock();
                holder1._stock.setText(stock1);

                break;

            default:
                final ViewHolder0 holder0;

                if (convertView == null) {
                    view = inflater.inflate(R.layout.adapter_pur, parent, false);
                    holder0 = new ViewHolder0();
                    holder0._hits = (TextView) view.findViewById(R.id._hits);
                    holder0._title = (TextView) view
                            .findViewById(R.id._title);
                    holder0._time = (TextView) view.findViewById(R.id._time);
                    holder0._status = (TextView) view
                            .findViewById(R.id._status);
                    holder0._area = (TextView) view.findViewById(R.id._area);
                    holder0._quantity = (TextView) view
                            .findViewById(R.id._quantity);
                    holder0._logo = (CornerImageView) view.findViewById(R.id._logo);
                    holder0._contact = (TextView) view.findViewById(R.id._contact);
                    holder0._phone = (TextView) view.findViewById(R.id._phone);
                    holder0._detail = (TextView) view.findViewById(R.id._detail);
                    holder0._arrow = (LinearLayout) view.findViewById(R.id._arrow);
                    holder0.layout_flash = (FrameLayout) view.findViewById(R.id.layout_flash);
                    holder0._flash = (Gallery) view.findViewById(R.id._flash);
                    holder0._shop = (LinearLayout) view.findViewById(R.id._shop);
                    holder0.layout_time = (RelativeLayout) view.findViewById(R.id.layout_time);
                    holder0._quoters = (TextView) view.findViewById(R.id._quoters);
                    holder0.pageCtrl = (LinearLayout) view.findViewById(R.id.pageCtrl);
                    holder0.layout_quoters = (LinearLayout) view.findViewById(R.id.layout_quoters);

                    view.setTag(holder0);
                } else {
                    view = convertView;//如果有数据了，那么编辑数据，而无需去解析view
                    holder0 = (ViewHolder0) view.getTag();
                }

                final Pur_M pur_m0 = dataList.get(position);
                final int userId = pur_m0.getUserId();

                int size = dataList.size();
                // When the detail row is the only record, the shop block gets a 40 dp bottom
                // margin. With more records, the quoters header is shown below instead.
                if (size == 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder0._shop.getLayoutParams();
                    lp.bottomMargin = MyTool.dp2px(activity, 40);
                    holder0._shop.setLayoutParams(lp);
                }

                int hits = pur_m0.getHits();
                String title = pur_m0.getTitle();
                String time = pur_m0.getTime();
                String status = pur_m0.getStatus();
                String area = pur_m0.getArea();

                // Title and quantity are parsed as HTML, so markup in these fields is rendered,
                // while a null detail is replaced by an empty string.
                holder0._title.setText(Html.fromHtml(title));
                holder0._time.setText(time);
                holder0._status.setText(status);
                holder0._area.setText(area);
                holder0._hits.setText("浏览：" + hits);

                String quantity = pur_m0.getQuantity();
                String detail0 = pur_m0.getDetail();

                holder0._quantity.setText(Html.fromHtml(quantity));//数量，品牌
                holder0._detail.setText(detail0 == null ? "" : Html.fromHtml(detail0));//详情

                String logo = pur_m0.getLogo();
                String contact0 = pur_m0.getContact();
                String phone0 = pur_m0.getPhone();
                // phoneKeep marks a publisher who hides the phone, and it drives both the arrow
                // and the click behaviour below.
                final Boolean phoneKeep = pur_m0.isPhoneKeep();

                CornerImageView imageView = holder0._logo;
                // Unlike the match row, the default head is set only when there is no logo, so a
                // recycled view keeps its old image until logoTask finishes.
                if (logo != null && !logo.isEmpty()) {
                    logoTask headTask = new logoTask(imageView);
                    headTask.execute(logo);
                } else {
                    holder0._logo.setImageResource(R.drawable.head_default);
                }

                // The arrow shows only for a publisher with userId greater than 0 whose phone is
                // not hidden. Platform entries with userId of 0 or less never show it.
                if (userId > 0) {//发布者
                    if (phoneKeep) holder0._arrow.setVisibility(View.GONE);
                    else holder0._arrow.setVisibility(View.VISIBLE);
                } else {
                    holder0._arrow.setVisibility(View.GONE);//平台服务，有按钮、无箭头
                }
                holder0._contact.setText(contact0);
                holder0._phone.setText(phone0);
                // A new listener is set on every bind, capturing this row's userId and phoneKeep.
                // For userId of 0 or less a click does nothing. A hidden phone shows a message
                // asking the user to quote instead. Otherwise BuyerActivity opens with userId
                // under the "param" extra.
                holder0._shop.setOnClickListener(new View.OnClickListener() {//查看发布者信息
                    @Override
                    public void onClick(View v) {
                        if (userId > 0) {
                            if (phoneKeep)
                                AndroidUtils.showMsg("电话已隐藏，请报价联系");
                            else {
                                Intent intent = new Intent(activity, BuyerActivity.class);
                                intent.putExtra("param", userId);
                                activity.startActivity(intent);
                            }
                        }
                    }
                });

                String image0 = pur_m0.getImage0();
                String image1 = pur_m0.getImage1();
                String image2 = pur_m0.getImage2();
                // The photo frame starts hidden on every bind, and only flashTask makes it
                // visible, after at least one photo comes back.
                holder0.layout_flash.setVisibility(View.GONE);
                if (image0 != null && !image0.equals("")) {
                    //最少一张图片
                    if (image1 == null) image1 = "";
                    if (image2 == null) image2 = "";
                    flashTask flashTask = new flashTask();
                    // The parameter order is fixed, holder first and then the three photo paths,
                    // because flashTask reads them by index.
                    flashTask.execute(holder0, image0, image1, image2);
                }

                // The received-quotes header appears only when quote or match records follow the
                // detail row, that is, when the list holds more than one record.
                if (dataList.size() > 1) {
                    holder0._quoters.setText("已收到的报价");
                    holder0.layout_quoters.setVisibility(View.VISIBLE);
                } else {
                    holder0.layout_quoters.setVisibility(View.GONE);
                }

                break;
        }

        return view;
    }

    /**
     * Fetches up to three product photos off the UI thread, then fills the detail row's Gallery,
     * its page dots and the activity's chrome. The holder is kept in a field so onPostExecute can
     * reach the views that doInBackground received.
     */
    private class flashTask extends AsyncTask<Object, Void, List<Uri>> {

        private ViewHolder0 viewHolder;

        @Override
        protected List<Uri> doInBackground(Object... params) {
            viewHolder = (ViewHolder0) params[0];
            String photoPath0 = String.valueOf(params[1]);
            String photoPath1 = String.valueOf(params[2]);
            String photoPath2 = String.valueOf(params[3]);

            List<Uri> uriList = new ArrayList<>();
            // Photos are tried in order, and each later one only if the path before it was
            // non-empty, so an empty second path skips the third even when it is set. A path must
            // split on '/' into exactly two parts, e.g. "ab/p1.jpg" gives file name "p1.jpg" under
            // "large/"; other shapes are skipped. Null results are dropped, so the list holds zero
            // to three Uris.
            if (!photoPath0.equals("")) {//先孵化首张图片
                String url0 = "http://www.fabric.example/sell/ProductPhoto/Photo/" + photoPath0;
                String[] parts0 = photoPath0.split("/");
                String subImagePath0 = "large/";
                String fileName0 = "";
                if (parts0.length == 2) {
                    fileName0 = parts0[1];
                    Uri uri0 = ImageTool.getImage(url0, subImagePath0, fileName0);
                    if (uri0 != null) uriList.add(uri0);
                }
                if (!photoPath1.equals("")) {//再孵化第二张图片
                    String url1 = "http://www.fabric.example/sell/ProductPhoto/Photo/" + photoPath1;
                    String[] parts1 = photoPath1.split("/");
                    String subImagePath1 = "large/";
                    String fileName1 = "";
                    if (parts1.length == 2) {
                        fileName1 = parts1[1];
                        Uri uri1 = ImageTool.getImage(url1, subImagePath1, fileName1);
                        if (uri1 != null) uriList.add(uri1);
                    }

                    if (!photoPath2.equals("")) {//再孵化第三张图片
                        String url2 = "http://www.fabric.example/sell/ProductPhoto/Photo/" + photoPath2;
                        String[] parts2 = photoPath2.split("/");
                        String subImagePath2 = "large/";
                        String fileName2 = "";
                        if (parts2.length == 2) {
                            fileName2 = parts2[1];
                            Uri uri2 = ImageTool.getImage(url2, subImagePath2, fileName2);
                            if (uri2 != null) uriList.add(uri2);
                        }
                    }
                }
            }

            return uriList;
        }

        @Override
        protected void onPostExecute(final List<Uri> list) {

            // An empty result leaves the frame hidden and hides the Gallery too.
            if (list != null && list.size() > 0) {
                //top
                viewHolder.layout_flash.setVisibility(View.VISIBLE);

                //time
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.layout_time.
                        getLayoutParams();
                // Once photos exist, the time block gets a 1 dp top margin under the photo frame.
                lp.setMargins(0, MyTool.dp2px(activity, 1), 0, 0);
                viewHolder.layout_time.setLayoutParams(lp);
                //nav
                RelativeLayout nav = (RelativeLayout) activity.findViewById(R.id._nav);
                // Alpha 0 makes the navigation bar fully transparent, and its title is cleared.
                // The back and share buttons get their icons and a 30 dp size, so they sit over
                // the photo.
                nav.setBackgroundColor(Color.argb(0, 255, 255, 255));
                TextView nav_title = (TextView) activity.findViewById(R.id.nav_title);
                nav_title.setText("");
                //nav_left
                ImageButton nav_left = (ImageButton) activity.findViewById(R.id.nav_left);
                nav_left.setBackgroundResource(R.drawable.icon_back);
                nav_left.getLayoutParams().width = MyTool.dp2px(activity, 30);
                nav_left.getLayoutParams().height = MyTool.dp2px(activity, 30);

                //nav_right
                ImageButton nav_right = (ImageButton) activity.findViewById(R.id.nav_right);
                nav_right.setBackgroundResource(R.drawable.icon_share);
                nav_right.getLayoutParams().width = MyTool.dp2px(activity, 30);
                nav_right.getLayoutParams().height = MyTool.dp2px(activity, 30);

                //listview
                ListView listView = (ListView) activity.findViewById(R.id.listView);
                FrameLayout.LayoutParams listView_lp = (FrameLayout.LayoutParams
                        ) listView.getLayoutParams();
                // With the bar transparent, the list drops its margins and starts at the top of
                // its FrameLayout.
                listView_lp.setMargins(0, 0, 0, 0);
                listView.setLayoutParams(listView_lp);

                int width = MyTool.getDeviceWidth(activity);
                // The Gallery height is 80% of the device width in integer math; a 1080 px wide
                // screen gives 1080 * 8 / 10 = 864 px.
                viewHolder._flash.getLayoutParams().height = width * 8 / 10;

                // Page dots are set up only when two or more photos were fetched.
                if (list.size() > 1) {
                    final int margins = MyTool.dp2px(activity, 2);
                    final int count = list.size();
                    viewHolder._flash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {//这里只能监听到position，
                            int child = viewHolder.pageCtrl.getChildCount();
                            // Dots are built on the first selection event, one ImageView per
                            // photo, each 8 dp wide (four times the 2 dp margin) with 2 dp on each
                            // side. Later selections only swap the on and off drawables. With
                            // three photos and position 1, the dots read off, on, off.
                            if (child == 0) {//一次性添加数据
                                for (int k = 0; k < count; k++) {
                                    ImageView imageView = new ImageView(activity);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(margins * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    lp.setMargins(margins, 0, margins, 0);
                                    lp.gravity = Gravity.CENTER_VERTICAL;
                                    imageView.setLayoutParams(lp);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                    viewHolder.pageCtrl.addView(imageView);
                                    if (k == position)
                                        imageView.setImageResource(R.drawable.slide_on);
                                    else
                                        imageView.setImageResource(R.drawable.slide_off);
                                }
                            } else {
                                for (int k = 0; k < viewHolder.pageCtrl.getChildCount(); k++) {
                                    ImageView imageView = (ImageView) viewHolder.pageCtrl.getChildAt(k);
                                    if (k == position)
                                        imageView.setImageResource(R.drawable.slide_on);
                                    else
                                        imageView.setImageResource(R.drawable.slide_off);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
                viewHolder._flash.setVisibility(View.VISIBLE);
                // The Gallery adapter is given the fetched Uri list directly.
                GalleryAdapter adapter = new GalleryAdapter(1, inflater, list);
                viewHolder._flash.setAdapter(adapter);

                // The full-screen viewer receives the tapped position as param1 and the list of
                // file paths from Uri.getPath as param2.
                final ArrayList<String> imageList = new ArrayList<>();
                for (Uri path : list)
                    imageList.add(path.getPath());

                viewHolder._flash.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(activity, ImagesActivity.class);//查看大图
                        intent.putExtra("param1", position);
                        intent.putExtra("param2", imageList);
                        activity.startActivity(intent);
                    }
                });
            } else viewHolder._flash.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one logo off the UI thread. The target ImageView goes to the WeakAsyncTask constructor
     * and comes back as an argument to backgroundTask and uiTask. Being static, the task holds no
     * reference to the adapter.
     */
    private static class logoTask extends WeakAsyncTask<Object, Void, Uri, ImageView> {
        private String url = "http://www.fabric.example/img/wap/logo/";
        private String dir = "large/";

        public logoTask(ImageView imageView) {
            super(imageView);
        }

        @Override
        protected Uri backgroundTask(ImageView imageView, Object... params) {
            String path = (String) params[0];
            String absoluteUrl = url + path;
            // The logo path must split on '/' into exactly two parts, whose second part becomes
            // the file name stored under dir. Any other shape returns null, and nothing changes on
            // screen.
            String[] parts = path.split("/");
            Uri uri = null;
            if (parts.length == 2) {
                String fileName = parts[1];
                uri = ImageTool.getImage(absoluteUrl, dir, fileName);
            }
            return uri;
        }

        @Override
        protected void uiTask(ImageView imageView, Uri uri) {
            // The bitmap is set only when both the view and the Uri are non-null.
            if (uri != null && imageView != null) {
                imageView.setImageBitmap(MyTool.getImage(uri));
            }
        }
    }

    /**
     * Caches the adapter_pur views for TYPE_0 rows. It is created once per inflated view and
     * stored with setTag.
     */
    class ViewHolder0 {
        TextView _hits;
        TextView _time;
        TextView _title;
        TextView _status;
        TextView _area;
        TextView _quantity;
        CornerImageView _logo;
        TextView _contact;
        TextView _phone;
        TextView _detail;
        LinearLayout _arrow;
        FrameLayout layout_flash;
        Gallery _flash;
        LinearLayout _shop;
        RelativeLayout layout_time;
        TextView _quoters;
        /**
         * Holds the page dots that flashTask adds on the first Gallery selection. Its child count
         * decides whether the dots are built or only updated.
         */
        LinearLayout pageCtrl;
        LinearLayout layout_quoters;
    }

    /**
     * Caches the adapter_matches views for TYPE_1 rows.
     */
    class ViewHolder1 {
        ImageView _logo;
        ImageView _image0;
        ImageView _image1;
        ImageView _image2;
        TextView _detail;
        TextView _com;
        TextView _contact;
        TextView _phone;
        TextView _stock;
        /**
         * Footer text shown only under the list's last row.
         */
        TextView layout_last;
        ImageView _arrow;
    }

    /**
     * Caches the adapter_quotes2 views for TYPE_2 quote rows.
     */
    class ViewHolder2 {
        TextView _phone;
        TextView _price;
        TextView _stock;
        TextView _time;
    }
}
