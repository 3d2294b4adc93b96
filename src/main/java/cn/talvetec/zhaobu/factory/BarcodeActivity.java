/*
 * Shows a shop's name, logo and QR-code image, and lets the user save that image to the gallery.
 * onCreate starts dataTask with the userId extra. Its JSON result fills in the name, stores the
 * barcode field and launches one imageTask for each non-empty image name. saveCodeTask later
 * reuses that barcode field to download the same PNG into DCIM, so saving depends on dataTask
 * having returned. A failed first request swaps the loading views for a retry button that reruns
 * the same request.
 */
package cn.talvetec.zhaobu.factory;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeActivity extends BaseActivity {

    private String barcode;
    private int userId;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        ((TextView) findViewById(R.id.common_title)).setText("店铺二维码");

        // A missing extra yields 0, which still goes into the request as userId=0.
        userId = getIntent().getIntExtra("param", 0);
        new dataTask().execute("http://app.cloth.example/com/barcode?userId=" + userId);

    }

    public void goBack(View view) {
        finish();
    }

    public void saveCode(View view) {
        // The dialog is indeterminate and not cancelable, so it stays up until saveCodeTask's
        // onPostExecute dismisses it on either outcome.
        progressDialog = ProgressDialog.show(BarcodeActivity.this, null, "保存中...", true, false);
        new saveCodeTask().execute("");
    }

    /**
     * Restores the loading state that a failed dataTask hid, then repeats the identical request.
     */
    public void retry(View view) {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.loadfail).setVisibility(View.GONE);
        findViewById(R.id.loadretry).setVisibility(View.GONE);
        new dataTask().execute("http://app.cloth.example/com/barcode?userId=" + userId);
    }

    /**
     * 数据task
     */
    private class dataTask extends AsyncTask<String, Void, String> {

        /**
         * Returns the raw response text or null, and onPostExecute treats null as a load failure.
         * A non-null but malformed body still shows the content layout; the JSONException is
         * caught and the fields stay unfilled.
         */
        protected String doInBackground(String... params) {
            return JSONTool.readJSONFeed(params[0]);
        }

        protected void onPostExecute(String result) {
            if (result == null) {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
                findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_load).setVisibility(View.GONE);
                findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                try {
                    JSONObject com = new JSONObject(result);
                    String companyName = com.getString("com");
                    barcode = com.getString("barcode");
                    String logoName = com.getString("logo");

                    // 设置公司名称
                    ((TextView) findViewById(R.id.com)).setText(companyName);

                    // 载入logo图片
                    if (logoName != null && !logoName.equals("")) {
                        new imageTask().execute("0", "http://www.cloth.example/img/wap/logo/" + logoName);
                    }

                    // 载入二维码
                    if (barcode != null && !barcode.equals("")) {
                        new imageTask().execute("1", "http://" + barcode + ".cloth.example/img/barcode/" + barcode + ".png");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 取图片task
     */
    private class imageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Set in the background step and read in onPostExecute: "0" sends the bitmap to the logo
         * view, and any other value sends it to the barcode view.
         */
        private String flag;

        protected Bitmap doInBackground(String... params) {
            flag = params[0];
            return ImageTool.DownloadImage(params[1]);
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap leaves the target view's current image unchanged.
            if (result != null) {
                if (flag.equals("0")) {
                    ImageView logoImg = (ImageView) findViewById(R.id.logo);
                    logoImg.setImageBitmap(result);
                } else {
                    ImageView barcodeImg = (ImageView) findViewById(R.id.barcode);
                    barcodeImg.setImageBitmap(result);
                }

            }
        }
    }

    /**
     * 保存二维码图片task
     */
    private class saveCodeTask extends AsyncTask<String, Void, Uri> {

        protected Uri doInBackground(String... params) {

            // Rebuilds the image address from the barcode stored by dataTask, then writes the file
            // as barcode + ".png" into the external storage DCIM folder.
            String url = "http://" + barcode + ".cloth.example/img/barcode/" + barcode + ".png";
            String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator;

            return ImageTool.downImage2Local(url, path, barcode + ".png");
        }

        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                // 更新图库
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // Asks the media scanner to index the saved file so it shows up in the gallery.
                sendBroadcast(mediaScanIntent);

                progressDialog.dismiss();
                MyTool.showMsg("已保存至图库", BarcodeActivity.this);
            } else {
                progressDialog.dismiss();
                MyTool.showMsg("保存失败，请保持网络畅通", BarcodeActivity.this);
            }
        }
    }

}
