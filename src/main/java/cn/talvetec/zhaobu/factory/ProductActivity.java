/*
 * Shows one product's detail page. onCreate reads the offer id from the "param" extra and requests
 * the detail JSON. The success callback fills the title, date, brief, a block chosen by sortType,
 * the company box, the logo and the share data. It also hands up to three photos to slideTask,
 * which downloads them and passes the resulting Uris to the slide fragment. Fields taken from the
 * reply (userId, comId, cate1Id, shopType, comName, phone, shareMap) are read later by callPhone,
 * goShop and doShare, so before a successful load these see defaults or empty values. retry
 * repeats the same request after the failure views have shown.
 */
package cn.talvetec.zhaobu.factory;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.androidkit.utils.JsonUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.common.activity.SlideFragment;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivity extends BaseActivity {

    /**
     * comId, userId, cate1Id, shopType and comName come from the detail reply and are passed on by
     * goShop.
     */
    int comId;
    int userId;
    int offerId;
    String comName;
    /**
     * Set from the reply; callPhone dials only when it is non-empty.
     */
    String phone;
    String cate1Id;
    int shopType;
    /**
     * From the "shopPushType" extra, default 0; only 1 makes goShop open the shop, any other value
     * just closes this page.
     */
    private int shopPushType;
    /**
     * Slide fragment taken from the layout; slideTask fills it once the photos are downloaded.
     */
    private SlideFragment fragment;
    /**
     * Filled with "title", "text", "url" and "image" during a successful load and read by doShare.
     */
    Map<String,String> shareMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        shopPushType = getIntent().getIntExtra("shopPushType", 0);

        fragment = (SlideFragment) getFragmentManager().findFragmentById(R.id.fragment_slide);
        ((TextView) findViewById(R.id.nav_title)).setText("产品详情");
        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageButton) findViewById(R.id.nav_right)).setImageResource(R.drawable.nav_share);
        // A missing extra gives offerId 0, and that id is still requested.
        offerId = getIntent().getIntExtra("param", 0);
        dataTask("http://app.catalog.example/com/productDetail?offerId=" + offerId);
    }

    /**
     * Bound to the retry control, hence the View parameter: it turns the fail and retry views back
     * into the spinner and repeats the request with the same offerId.
     */
    public void retry(View view){
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.loadfail).setVisibility(View.GONE);
        findViewById(R.id.loadretry).setVisibility(View.GONE);
        dataTask("http://app.catalog.example/com/productDetail?offerId=" + offerId);
    }

    private void dataTask(String url) {
        // Both callbacks move onto the UI thread with runOnUiThread before they touch any view.
        NetUtils.builder()
                .url(url)
                .get(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String result) {
                        runOnUiThread(() -> {
                            // The page was left before the reply: nothing to fill (the image loader
                            // refuses a destroyed activity).
                            if (isDestroyed()) return;
                            // Success first swaps the load area for the content; a reply that
                            // fails to parse swaps it back below.
                            findViewById(R.id.layout_load).setVisibility(View.GONE);
                            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);


                            // A result that is not a JSON object (an error page) is a failed load:
                            // the load views come back with the retry views.
                            JSONObject object;
                            try {
                                object = JSON.parseObject(result);
                            } catch (JSONException e) {
                                findViewById(R.id.layout_load).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_content).setVisibility(View.GONE);
                                // This already runs on the UI thread, so the runOnUiThread inside
                                // onFail runs its body at once, before the return.
                                onFail();
                                return;
                            }

                            // These five values stay in fields for goShop.
                            userId = JsonUtils.getIntValue(object, "userId");
                            comId = JsonUtils.getIntValue(object, "comId");
                            cate1Id = JsonUtils.getStringValue(object, "comType1Id");
                            shopType = JsonUtils.getIntValue(object, "shopType");
                            comName = JsonUtils.getStringValue(object, "comName");

                            // sortType decides which detail block becomes visible: 1, 2 or 5; any
                            // other value shows none of them.
                            int sortType = JsonUtils.getIntValue(object, "sortType");
                            String title = JsonUtils.getStringValue(object, "title");
                            String time = JsonUtils.getStringValue(object, "time");
                            String js = JsonUtils.getStringValue(object, "js");
                            String ws = JsonUtils.getStringValue(object, "ws");
                            String gg = JsonUtils.getStringValue(object, "gg");
                            String mf = JsonUtils.getStringValue(object, "mf");
                            String kz = JsonUtils.getStringValue(object, "kz");
                            String brief = JsonUtils.getStringValue(object, "brief");
                            String price = JsonUtils.getStringValue(object, "price");
                            String craft = JsonUtils.getStringValue(object, "craft");
                            String processType = JsonUtils.getStringValue(object, "processType");
                            String rank = JsonUtils.getStringValue(object, "rank");
                            String spec = JsonUtils.getStringValue(object, "spec");
                            phone = JsonUtils.getStringValue(object, "phone");

                            String photo0 = JsonUtils.getStringValue(object, "photo0");
                            String photo1 = JsonUtils.getStringValue(object, "photo1");
                            String photo2 = JsonUtils.getStringValue(object, "photo2");
                            ((TextView) findViewById(R.id.title)).setText(title);

                            String _time = "更新日期：" + time;
                            ((TextView) findViewById(R.id.updateTime)).setText(_time);

                            // Joining with a String turns the Spanned from fromHtml into plain
                            // text, so the tags are removed and no styling is kept.
                            String _brief = "详情：" + Html.fromHtml(brief);
                            ((TextView) findViewById(R.id.brief)).setText(_brief);
                            if (sortType == 1) { //产品
                                findViewById(R.id.item_1).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.price1)).setText(Html.fromHtml(price));
                                ((TextView) findViewById(R.id.spec)).setText(Html.fromHtml(spec));
                                ((TextView) findViewById(R.id.rank)).setText(Html.fromHtml(rank));
                                ((TextView) findViewById(R.id.craft)).setText(Html.fromHtml(craft));
                            } else if (sortType == 2) { //面料
                                // The unit falls back to a default when empty and is appended to
                                // the sample price, price2 and quantity below.
                                String unit = JsonUtils.getStringValue(object, "unit");
                                if (StringUtils.isEmpty(unit)) unit = "米";

                                int sample = JsonUtils.getIntValue(object, "sample");
                                // samplePrice is a double and prints through string concatenation,
                                // so a value of 12 shows as "12.0" followed by the unit text.
                                double samplePriceValue = JsonUtils.getDoubleValue(object, "samplePrice");
                                String colors = JsonUtils.getStringValue(object, "colors");
                                // The sample row appears only when sample is 1 and the price is
                                // above 0; colors replace the sampleColor text only when they are
                                // not blank.
                                if (sample == 1 && samplePriceValue > 0) {//有样布
                                    findViewById(R.id.sample_layout).setVisibility(View.VISIBLE);
                                    // price_border_bottom is shown by either the sample row or the
                                    // price row, whichever applies.
                                    findViewById(R.id.price_border_bottom).setVisibility(View.VISIBLE);
                                    String samplePrice = samplePriceValue + "元/" + unit;
                                    ((TextView) findViewById(R.id.samplePrice)).setText(samplePrice);
                                    if (!StringUtils.isTrimEmpty(colors)) {
                                        ((TextView) findViewById(R.id.sampleColor)).setText(colors);
                                    }
                                }

                                String price2 = JsonUtils.getStringValue(object, "price2");
                                int invoice = JsonUtils.getIntValue(object, "invoice");
                                // price2 is hidden when empty or exactly the text "0.00"; any
                                // other text shows, followed by the unit.
                                if (!StringUtils.isEmpty(price2) && !price2.equals("0.00")) {
                                    findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.price_border_bottom).setVisibility(View.VISIBLE);
                                    String price2str = price2 + "元/" + unit;
                                    ((TextView) findViewById(R.id.price)).setText(Html.fromHtml(price2str));
                                }
                                String status = JsonUtils.getStringValue(object, "status");
                                String quantity = JsonUtils.getStringValue(object, "quantity");
                                ((TextView) findViewById(R.id.stock)).setText(status);
                                if (!StringUtils.isEmpty(quantity)) {
                                    // For example, a quantity of "500" shows as "500" followed by
                                    // the unit.
                                    String quantityStr = quantity + unit;
                                    ((TextView) findViewById(R.id.quantity)).setText(quantityStr);
                                }

                                findViewById(R.id.item_2).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.js)).setText(Html.fromHtml(js));
                                ((TextView) findViewById(R.id.ws)).setText(Html.fromHtml(ws));
                                ((TextView) findViewById(R.id.gg)).setText(Html.fromHtml(gg));
                                ((TextView) findViewById(R.id.mf)).setText(Html.fromHtml(mf));
                                ((TextView) findViewById(R.id.kz)).setText(Html.fromHtml(kz));
                            } else if (sortType == 5) {//加工服务
                                findViewById(R.id.item_5).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.processType)).setText(Html.fromHtml(processType));
                            }

                            //获取照片
                            List<String> imgs = new ArrayList<>();
                            // The checks are nested, so the list stops at the first empty photo:
                            // with photo0 and photo2 set but photo1 empty, only photo0 is loaded.
                            if (photo0 != null && !photo0.equals("")) {
                                imgs.add(photo0);
                                if (photo1 != null && !photo1.equals("")) {
                                    imgs.add(photo1);
                                    if (photo2 != null && !photo2.equals("")) {
                                        imgs.add(photo2);
                                    }
                                }
                                // Downloading runs in the background; an empty photo0 hides the
                                // slider at once instead.
                                new slideTask().execute(imgs);
                            } else {
                                findViewById(R.id.fragment_slide).setVisibility(View.GONE);
                            }

                            // This local shadows the field and reads the same key, so both hold
                            // the same name.
                            String comName = JsonUtils.getStringValue(object, "comName");
                            TextView textView = findViewById(R.id.comName);
                            textView.setText(comName);

                            // fastjson's getString gives null for a missing key, which is shown as
                            // an empty string.
                            String contact = object.getString("contact");
                            if (contact == null) contact = "";
                            textView = findViewById(R.id.contact);
                            textView.setText(contact);

                            String logo = JsonUtils.getStringValue(object, "logo");
                            ImageView logoImg = findViewById(R.id.logo);
                            // An empty logo name loads the site's default logo; otherwise the name
                            // is appended to the logo folder. Glide loads into the view once the
                            // image arrives.
                            if (StringUtils.isEmpty(logo)) {
                                Glide.with(ProductActivity.this)
                                        .load("http://www.catalog.example/images/wap/logo.jpg")
                                        .into(logoImg);
                            } else {
                                Glide.with(ProductActivity.this)
                                        .load("http://www.catalog.example/img/wap/logo/" + logo)
                                        .into(logoImg);
                            }
                            //构建分享内容
                            //分享标题
                            String _title = Html.fromHtml(title).toString();
                            // The share title is the tag-free title cut to 40 characters; a
                            // 55-character title keeps its first 40.
                            if(_title.length()>40){
                                _title = _title.substring(0, 40);
                            }
                            shareMap.put("title", _title);

                            //分享内容
                            String _text = Html.fromHtml(brief).toString();
                            // The share text is the tag-free brief cut to 140 characters.
                            if(_text.length()>140){
                                _text = _text.substring(0, 140);
                            }
                            shareMap.put("text", _text);

                            //分享链接
                            String username = JsonUtils.getStringValue(object, "username");
                            // The share link puts the reply's username in front of the host and
                            // adds this offerId.
                            String _url = "http://"+username+".catalog.example/detail?offerId="+offerId;
                            shareMap.put("url", _url);

                            //分享图片
                            String _image;
                            // The share image is the small version of photo0, or a fixed fallback
                            // image when there is no photo.
                            if(photo0 != null && !photo0.equals(""))
                                _image = "http://catalog.example/sell/ProductPhoto/SmallPhoto/" + photo0;
                            else
                                _image = "http://www.catalog.example/images/wap/buy.png";
                            shareMap.put("image", _image);

                            //分享功能
                            findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doShare();
                                }
                            });
                        });
                    }

                    @Override
                    public void onFail() {
                        // Hides the spinner and shows the failure and retry views; retry reverses
                        // this.
                        runOnUiThread(() -> {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
                            findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
                        });
                    }
                });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; an empty
     * or missing phone shows a message instead.
     */
    public void callPhone(View view){
        if(phone!=null && !phone.equals("")){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }else{
            MyTool.showMsg("电话未公开", this);
        }
    }

    public void goShop(View view) {
        if (shopPushType == 1) {
            // Uses the MyTool from the a.global package, not the util.MyTool imported above, and
            // passes the values read from the reply.
            cn.talvetec.zhaobu.a.global.util.MyTool.goShop(this, cate1Id, shopType, userId, comId, comName);
        } else {
            finish();
        }
    }

    /**
     * Builds a share panel from shareMap; the url is used both as the link and as the title link,
     * and the app name is given as the site.
     */
    public void doShare(){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // 信息分享开始
        oks.setSilent(true);
        oks.setTitle(shareMap.get("title"));
        oks.setImageUrl(shareMap.get("image"));
        oks.setText(shareMap.get("text"));
        oks.setUrl(shareMap.get("url"));
        oks.setTitleUrl(shareMap.get("url"));
        oks.setSite(getString(R.string.app_name));
        oks.show(this);
    }
    
    /**
     * Downloads the slide photos from the full-size folder and caches each one under "offer/" by
     * its file name only: "abc/1.jpg" is fetched from ".../Photo/abc/1.jpg" and stored as
     * "offer/1.jpg".
     */
    class slideTask extends AsyncTask<Object, Void, List<Uri>> {

        private String url;
        private String dir;

        public slideTask(){
            dir = "offer/";
            url = "http://www.catalog.example/sell/ProductPhoto/Photo/";
        }

        @Override
        protected List<Uri> doInBackground(Object... params) {
            List<Uri> uriList = new ArrayList<>();
            // execute is called with the List<String> built in onSuccess, and this cast relies on
            // that.
            List<String> list = (List<String>) params[0];
            for(int i=0;i<list.size();i++) {
                String path = list.get(i);
                Uri uri = null;
                String imgUrl = url + path;
                String[] arr;
                arr = path.split("/");
                // Paths that are not "folder/file" are skipped, and so are failed downloads, so
                // uriList can be shorter than the input or empty.
                if(arr.length != 2) continue;
                String name = arr[1];
                uri = ImageTool.getImage(imgUrl, dir, name);
                if(uri != null)
                    uriList.add(uri);
            }
            return uriList;
        }

        @Override
        protected void onPostExecute(List<Uri> uriList) {
            // The fragment's activity field is set to this page before init gets the Uris; if
            // every download failed, the slider is hidden just as it is with no photos.
            if(uriList != null && uriList.size() > 0) {
                fragment.activity = ProductActivity.this;
                fragment.init(uriList);
            }else{
                findViewById(R.id.fragment_slide).setVisibility(View.GONE);
            }
        }
    }
}
