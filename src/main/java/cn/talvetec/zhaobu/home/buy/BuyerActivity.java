/*
 * Shows one user's card screen. The user id from the launching intent's "param" extra drives a GET
 * whose JSON fills the company, contact, address, phone and mobile rows, a VIP badge and up to
 * three photo slots, with all view work run on the UI thread through runOnUiThread. A logged-in
 * viewer who is not that user also sends a visitor POST whose result is ignored. The logo is
 * fetched separately by logoTask, which stores the image through ImageTool and then makes the logo
 * tappable to open ImagesActivity. On failure the load panel switches to its fail and retry views,
 * and retry shows the spinner again and repeats dataTask.
 */
package cn.talvetec.zhaobu.home.buy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.common.activity.ImagesActivity;
import cn.talvetec.zhaobu.util.ImageTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class BuyerActivity extends BaseActivity {
    /**
     * Comes from the "param" extra and is 0 when it is absent; a 0 id skips the visit record but
     * is still sent to dataTask as int1=0.
     */
    private int userId;
    /**
     * Holds the same userId and visitorId pair that recordTask posts; it is only assigned when a
     * visit is recorded and stays null otherwise.
     */
    private HashMap<String, Object> recordParams;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_buyer );
        ((TextView) findViewById( R.id.common_title )).setText( "名片信息" );

        userId = getIntent().getIntExtra( "param", 0 );

        // dataTask starts before the visit check, and the two requests run independently with no
        // order between their callbacks.
        dataTask();

        // isLogin is tested first so getAccount is only reached for a logged-in viewer; a user
        // viewing their own card (equal ids) is not recorded.
        if (userId > 0 && MyTool.isLogin()) {
            int currentUserId = MyTool.getAccount().getUserId();
            if (currentUserId != userId) {
                recordParams = new HashMap<String, Object>();
                recordParams.put( "userId", userId );
                recordParams.put( "visitorId", currentUserId );

                recordTask( userId, currentUserId );
            }
        }
    }

    /**
     * Posts the two ids as form fields; both callbacks are empty, so neither success nor failure
     * changes anything on screen.
     */
    private void recordTask(int userId, int visitorId) {
        NetUtils.builder()
                .url( "http://app.textile-trade.example/record/visitor" )
                .add( "userId", userId )
                .add( "visitorId", visitorId )
                .post( new NetUtils.CallBack() {
            @Override public void onSuccess(String json) {
            }
            @Override public void onFail() {
            }
        } );
    }

    /**
     * 异步任务：获取用户数据
     */
    private void dataTask() {
        // The id is appended as the int1 query value, e.g. userId 42 gives a URL ending in
        // "?int1=42".
        String url = "http://app.textile-trade.example/front/purShop?int1=" + userId;
        // Both callbacks hop onto the UI thread with runOnUiThread before touching any view.
        NetUtils.builder().url( url ).get( new NetUtils.CallBack() {
            @Override public void onSuccess(String json) {
                runOnUiThread( () -> {
                    // layout_content must become visible before the image width is read further
                    // down.
                    findViewById( R.id.layout_load ).setVisibility( View.GONE );
                    findViewById( R.id.layout_content ).setVisibility( View.VISIBLE );
                    JSONObject jsonObj = JSON.parseObject( json );

                    String photo_name = jsonObj.getString( "str4" );
                    String company = jsonObj.getString( "str5" );
                    // fastjson's getIntValue yields 0 for a missing key, so only an explicit 1
                    // shows the VIP badge.
                    int vip = jsonObj.getIntValue( "int2" );
                    // The logo is fetched only for a non-empty str4 value; logoTask runs in the
                    // background, so the logo can appear after the rest of the card is filled.
                    if (photo_name != null && !photo_name.isEmpty()) {
                        new logoTask( BuyerActivity.this ).execute( photo_name );
                    }
                    // A missing or empty company is replaced by fixed placeholder text, unlike
                    // contact and address, which are set as they come.
                    if (company == null || company.isEmpty()) {
                        company = "未公开";
                    }
                    ((TextView) findViewById( R.id._com )).setText( company );

                    if (vip == 1) {
                        findViewById( R.id._vip ).setVisibility( View.VISIBLE );
                    }

                    String contact = jsonObj.getString( "str1" );
                    ((TextView) findViewById( R.id._contact )).setText( contact );
                    String address = jsonObj.getString( "str7" );
                    ((TextView) findViewById( R.id._address )).setText( address );

                    String phone = jsonObj.getString( "str3" );
                    // With a phone value, the dial button, the number and its row are shown and
                    // the button dials that number; without one, the whole row is hidden.
                    if (StringUtils.isNotEmpty( phone )) {
                        View call = findViewById( R.id._call );
                        call.setVisibility( View.VISIBLE );
                        ((TextView) findViewById( R.id._phone )).setText( phone );
                        findViewById( R.id.phoneLayout ).setVisibility( View.VISIBLE );
                        call.setOnClickListener( v -> AndroidUtils.dial( phone ) );
                    } else {
                        findViewById( R.id.phoneLayout ).setVisibility( View.GONE );
                    }

                    String mobile = jsonObj.getString( "str2" );
                    // Same pattern as the phone row, applied to the mobile value with its own
                    // button and row.
                    if (StringUtils.isNotEmpty( mobile )) {
                        ((TextView) findViewById( R.id._mobile )).setText( mobile );
                        findViewById( R.id._callMobile ).setVisibility( View.VISIBLE );
                        findViewById( R.id.mobileLayout ).setVisibility( View.VISIBLE );
                        findViewById( R.id._callMobile ).setOnClickListener( v -> AndroidUtils.dial( mobile ) );
                    } else {
                        findViewById( R.id.mobileLayout ).setVisibility( View.GONE );
                    }

                    String major = jsonObj.getString( "str6" );
                    ((TextView) findViewById( R.id._major )).setText( major );

                    String purCount = jsonObj.getString( "str11" );
                    ((TextView) findViewById( R.id._purCount )).setText( purCount );

                    // fastjson returns null for a missing "ls1" key, so both a missing and an
                    // empty array take the else branch that hides the otherBuys link.
                    JSONArray photosArray = jsonObj.getJSONArray( "ls1" );
                    if (photosArray != null && photosArray.size() > 0) {
                        // The width is read after layout_content was made visible above. The
                        // square width×width is applied to all three image slots, e.g. a width of 300
                        // gives three 300×300 slots.
                        int width = findViewById( R.id._image0 ).getWidth();
                        RelativeLayout.LayoutParams squareParams = new RelativeLayout.LayoutParams( width, width );
                        findViewById( R.id._image0 ).setLayoutParams( squareParams );
                        findViewById( R.id._image1 ).setLayoutParams( squareParams );
                        findViewById( R.id._image2 ).setLayoutParams( squareParams );

                        // View ids are looked up by name from the loop index, so row i fills
                        // _title{i} and _image{i}; e.g. two rows fill slots 0 and 1 and leave slot
                        // 2 as laid out.
                        for (int i = 0; i < photosArray.size(); ++i) {
                            JSONObject row = photosArray.getJSONObject( i );

                            String imageName = row.getString( "str1" );
                            String imageTitle = row.getString( "str2" );
                            Resources resources = getResources();
                            int id = resources.getIdentifier( "_title" + i, "id", getPackageName() );
                            TextView titleView = (TextView) findViewById( id );
                            titleView.setText( imageTitle );
                            titleView.setVisibility( View.VISIBLE );
                            // A non-empty name is loaded with Glide from the middle-photo path; a
                            // null or empty name shows the noimg drawable in that slot instead.
                            if (imageName != null && !imageName.equals( "" )) {
                                id = resources.getIdentifier( "_image" + i, "id", getPackageName() );
                                ImageView imageView = (ImageView) findViewById( id );
                                Glide.with( BuyerActivity.this ).load(
                                        "http://www.textile-trade.example/sell/ProductPhoto/MiddlePhoto/" +
                                                imageName ).into( imageView );
                            } else {
                                id = resources.getIdentifier( "_image" + i, "id", getPackageName() );
                                ImageView imageView = (ImageView) findViewById( id );
                                imageView.setImageResource( R.drawable.noimg );
                            }
                        }

                        // Opens HisPursActivity and passes the id under the "userId" extra key.
                        findViewById( R.id.otherBuys ).setOnClickListener( v -> {
                            Intent intent = new Intent( BuyerActivity.this, HisPursActivity.class );
                            intent.putExtra( "userId", userId );
                            startActivity( intent );
                        } );
                    } else {
                        findViewById( R.id.otherBuys ).setVisibility( View.GONE );
                    }
                } );
            }
            // layout_load is still visible here because only the success path hides it, so the
            // fail and retry views inside it show.
            @Override public void onFail() {
                runOnUiThread( () -> {
                    findViewById( R.id.loading ).setVisibility( View.GONE );
                    findViewById( R.id.loadfail ).setVisibility( View.VISIBLE );
                    findViewById( R.id.loadretry ).setVisibility( View.VISIBLE );
                } );
            }
        } );
    }

    /**
     * 重新加载
     */
    public void retry(View view) {
        // Undoes onFail's visibility changes and requests the card again; the visit record is not
        // sent again.
        findViewById( R.id.loading ).setVisibility( View.VISIBLE );
        findViewById( R.id.loadfail ).setVisibility( View.GONE );
        findViewById( R.id.loadretry ).setVisibility( View.GONE );
        dataTask();
    }

    /**
     * 返回
     */
    public void goBack(View view) {
        // Ends the screen.
        finish();
    }

    /**
     * 异步任务：logo
     */
    private class logoTask extends WeakAsyncTask<String, Void, Uri, Activity> {
        /**
         * The activity passed here goes to the WeakAsyncTask constructor; backgroundTask and
         * uiTask each receive an Activity reference.
         */
        public logoTask(Activity activity) { super( activity ); }

        /**
         * Expects a two-segment path: e.g. "ab/c.png" is fetched from the logo base URL plus
         * "ab/c.png" and stored as "c.png" under "logo/ab/". Any other segment count returns null
         * without a download.
         */
        @Override protected Uri backgroundTask(Activity reference, String... params) {
            Uri uri = null;

            String logoPath = params[0];
            String url = "http://www.textile-trade.example/img/wap/logo/" + logoPath;
            String[] parts = logoPath.split( "/" );
            if (parts.length == 2) {
                //按路径的第一段建子文件夹存放
                String fileName = parts[1];
                String subDir = "logo/" + parts[0] + "/";
                uri = ImageTool.getImage( url, subDir, fileName );
            }

            return uri;
        }

        /**
         * A null uri, from a bad path or a failed fetch, leaves the logo unchanged and not
         * clickable.
         */
        @Override protected void uiTask(Activity reference, Uri uri) {
            if (uri != null) {
                ImageView logo = (ImageView) findViewById( R.id._logo );
                // Decodes the stored file through the MyTool in cn.talvetec.zhaobu.util, not the
                // imported a.global.util MyTool.
                Bitmap bitmap = cn.talvetec.zhaobu.util.MyTool.getImage( uri );
                logo.setImageBitmap( bitmap );

                // A single-element list holding the stored file's path is passed to ImagesActivity
                // as the "param2" extra.
                ArrayList<String> imageUris = new ArrayList<>();
                imageUris.add( uri.getPath() );
                findViewById( R.id._logo ).setOnClickListener( v -> {
                    Intent intent = new Intent( BuyerActivity.this, ImagesActivity.class );
                    intent.putExtra( "param2", imageUris );

                    startActivity( intent );
                } );
            }
        }

    }

}
