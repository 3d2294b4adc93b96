/*
 * Edits an existing buy posting: it loads the posting's fields and up to three photos from the
 * server, lets the user add or remove photos, and posts the edited record back. onCreate reads the
 * posting id from the launching intent and starts dataTask, whose reply fills the text fields and,
 * when photo names are present, starts imageTask to download them. bmList is the one photo list
 * shared by the camera result handler, the delete dialog, imageTask and doSave, and setImageLayout
 * redraws the thumbnails and the camera button from it after every change. doSave encodes the
 * photos as Base64 into params, and saveTask posts them and returns RESULT_OK on success.
 */
package cn.talvetec.zhaobu.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalvozo.WeakAsyncTask;
import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;
import cn.talvetec.zhaobu.util.MyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyEditActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * Reused across saves: each doSave clears and refills it before saveTask reads it on a
     * background thread.
     */
    private Map<String, Object> params;
    /**
     * Taken from the intent extra "param", and 0 when that extra is absent; used in the load query
     * and sent again as buyId on save.
     */
    private int buyId;
    /**
     * Photos in display order: index 0 shows in image1, index 1 in image2 and index 2 in image3.
     */
    private List<Bitmap> bmList = new ArrayList<>();
    private ImageButton _camera;
    private ImageButton _image1;
    private ImageButton _image2;
    private ImageButton _image3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyedit);

        ((TextView) findViewById(R.id.common_title)).setText(R.string.buyEdit_common_title);

        Intent intent = getIntent();
        buyId = intent.getIntExtra("param", 0);

        _camera = (ImageButton) findViewById(R.id.camera);
        _image1 = (ImageButton) findViewById(R.id.image1);
        _image2 = (ImageButton) findViewById(R.id.image2);
        _image3 = (ImageButton) findViewById(R.id.image3);

        // The content views are shown only by loadSuccess, which runs once this load returns a
        // non-null reply.
        new dataTask(this).execute("http://app.textile-market.example/user/buyEdit?buyId=" + buyId);
    }

    public void doSave(View view) {
        TextView _title = (TextView) findViewById(R.id.title);
        TextView _quantity = (TextView) findViewById(R.id.quantity);
        TextView _brief = (TextView) findViewById(R.id.brief);
        TextView _contact = (TextView) findViewById(R.id.contact);
        TextView _phone = (TextView) findViewById(R.id.phone);

        String title = _title.getText().toString().trim();
        String quantity = _quantity.getText().toString().trim();
        String brief = _brief.getText().toString().trim();
        String contact = _contact.getText().toString().trim();
        String phone = _phone.getText().toString().trim();

        // Only title and phone are required; quantity, brief and contact may be sent empty.
        if (title.equals("")) {
            MyTool.showMsg("品名不能为空", this);
        } else if (phone.equals("")) {
            MyTool.showMsg("联系电话不能为空", this);
        } else {
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

            // Missing photos are sent as empty strings, so image0 to image2 are always present.
            // For example, with two photos, image0 and image1 carry Base64 and image2 is empty.
            String base64_0 = "";
            String base64_1 = "";
            String base64_2 = "";
            // The nested size checks encode at most the first three photos, in list order.
            if (bmList.size() > 0) {
                base64_0 = ImageTool.bitmapToBase64(bmList.get(0));
                if (bmList.size() > 1) {
                    base64_1 = ImageTool.bitmapToBase64(bmList.get(1));
                    if (bmList.size() > 2) {
                        base64_2 = ImageTool.bitmapToBase64(bmList.get(2));
                    }
                }
            }

            if (params == null) {
                params = new HashMap<String, Object>();
            } else {
                params.clear();
            }
            params.put("buyId", buyId);
            params.put("title", title);
            params.put("quantity", quantity);
            params.put("detail", brief);
            params.put("contact", contact);
            params.put("phone", phone);
            params.put("image0", base64_0);
            params.put("image1", base64_1);
            params.put("image2", base64_2);

            new saveTask().execute("http://app.textile-market.example/user/buyEditSave");
        }
    }

    /**
     * The view's tag holds a 1-based slot number. For example, tag 2 removes bmList index 1, and
     * any later photo shifts left, so the layout is redrawn afterwards.
     */
    public void imageDel(View view) {
        final int tag = Integer.parseInt(view.getTag().toString());

        AlertDialog.Builder dialog = new AlertDialog.Builder(BuyEditActivity.this);
        dialog.setTitle("删除");
        dialog.setMessage("确认要删除吗？");
        dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                bmList.remove(tag - 1);
                setImageLayout();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    public void imageAdd(View view) {
        // The captured photo comes back through onActivityResult.
        TakePhotoUtils2.takePhoto(BuyEditActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK adds a bitmap; a cancelled capture leaves the list
        // unchanged.
        if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
            Bitmap bm = TakePhotoUtils2.onActivityResult(data);
            bmList.add(bm);
            setImageLayout();
        }
    }

    /**
     * Shows one thumbnail per photo and hides the camera button once three are held. A size above
     * three matches no branch and leaves the views as they were.
     */
    private void setImageLayout() {
        if (bmList.size() == 0) {
            _camera.setVisibility(View.VISIBLE);
            _image1.setVisibility(View.GONE);
            _image2.setVisibility(View.GONE);
            _image3.setVisibility(View.GONE);
        } else if (bmList.size() == 1) {
            _camera.setVisibility(View.VISIBLE);
            _image1.setVisibility(View.VISIBLE);
            _image2.setVisibility(View.GONE);
            _image3.setVisibility(View.GONE);
            _image1.setImageBitmap(bmList.get(0));
        } else if (bmList.size() == 2) {
            _camera.setVisibility(View.VISIBLE);
            _image1.setVisibility(View.VISIBLE);
            _image2.setVisibility(View.VISIBLE);
            _image3.setVisibility(View.GONE);
            _image1.setImageBitmap(bmList.get(0));
            _image2.setImageBitmap(bmList.get(1));
        } else if (bmList.size() == 3) {
            _camera.setVisibility(View.GONE);
            _image1.setVisibility(View.VISIBLE);
            _image2.setVisibility(View.VISIBLE);
            _image3.setVisibility(View.VISIBLE);
            _image1.setImageBitmap(bmList.get(0));
            _image2.setImageBitmap(bmList.get(1));
            _image3.setImageBitmap(bmList.get(2));
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * The activity is passed to WeakAsyncTask's constructor, and both overrides receive it as an
     * argument. They reach views through the outer class instead.
     */
    private class dataTask extends WeakAsyncTask<String, Void, String, Activity> {
        public dataTask(Activity activity) {
            super(activity);
        }

        @Override
        protected String backgroundTask(Activity activity, final String... args) {
            return JSONTool.readJSONFeed(args[0]);
        }

        @Override
        protected void uiTask(Activity activity, final String result) {
            // A null reply counts as a failed load: the spinner gives way to the fail and retry
            // views, and the content stays hidden.
            if (result == null) {
                loadFail();
            } else {
                loadSuccess();
                try {
                    // getString throws for a missing key. Because every key is read before any
                    // view is set, a reply lacking any of the eight keys fills no field and is
                    // only logged.
                    JSONObject json = new JSONObject(result);
                    String title = json.getString("title");
                    String quantity = json.getString("quantity");
                    String contact = json.getString("contact");
                    String brief = json.getString("brief");
                    String phone = json.getString("phone");
                    String image0 = json.getString("image0");
                    String image1 = json.getString("image1");
                    String image2 = json.getString("image2");

                    ((TextView) findViewById(R.id.title)).setText(title);
                    ((TextView) findViewById(R.id.quantity)).setText(quantity);
                    ((TextView) findViewById(R.id.brief)).setText(brief);
                    ((TextView) findViewById(R.id.contact)).setText(contact);
                    ((TextView) findViewById(R.id.phone)).setText(phone);

                    // URLs are built strictly in order: image1 is used only when image0 is set,
                    // and image2 only when image1 is too. Any unused slot stays an empty string,
                    // and imageTask stops there.
                    if (image0 != null && !image0.equals("")) {
                        String url0 = "http://www.textile-market.example/sell/ProductPhoto/Photo/" + image0;

                        String url1 = "";
                        String url2 = "";
                        if (image1 != null && !image1.equals("")) {
                            url1 = "http://www.textile-market.example/sell/ProductPhoto/Photo/" + image1;

                            if (image2 != null && !image2.equals("")) {
                                url2 = "http://www.textile-market.example/sell/ProductPhoto/Photo/" + image2;
                            }
                        }

                        new imageTask().execute(url0, url1, url2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Swaps the loading block for the form. It is called before parsing, so the form shows even
     * when the reply then fails to parse.
     */
    private void loadSuccess() {
        findViewById(R.id.layout_load).setVisibility(View.GONE);
        findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the spinner and shows the fail and retry views inside the loading block; the form
     * stays hidden.
     */
    private void loadFail() {
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.loadfail).setVisibility(View.VISIBLE);
        findViewById(R.id.loadretry).setVisibility(View.VISIBLE);
    }

    private class imageTask extends AsyncTask<String, Void, List<Bitmap>> {
        @Override
        protected List<Bitmap> doInBackground(final String... args) {
            // Downloads in slot order and stops at the first empty URL, so the list holds between
            // zero and three bitmaps in display order.
            List<Bitmap> images = new ArrayList<>();
            if (!args[0].equals("")) {
                images.add(ImageTool.DownloadImage(args[0]));
                if (!args[1].equals("")) {
                    images.add(ImageTool.DownloadImage(args[1]));
                    if (!args[2].equals("")) {
                        images.add(ImageTool.DownloadImage(args[2]));
                    }
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(final List<Bitmap> result) {
            // on the main thread, before the photos added meanwhile; three at most, as the layout shows
            bmList.addAll(0, result);
            // For example, two downloaded photos plus two taken during the download make four, so
            // the last photo taken is dropped to keep three.
            bmList.subList(Math.min(bmList.size(), 3), bmList.size()).clear();
            setImageLayout();
        }
    }

    private class saveTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... args) {
            return JSONTool.postJsonFeed(params, args[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Dismissed first, so the dialog closes whether the save succeeds, fails or returns
            // unparsable data.
            progressDialog.dismiss();
            if (result == null) {
                MyTool.showMsg("网络连接失败", BuyEditActivity.this);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.getInt("result");
                    if (resultCode == 1) {
                        // Reports RESULT_OK to the activity that started this one for a result,
                        // then closes. A failure keeps the screen open for another try.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        MyTool.showMsg("提交失败", BuyEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
