/*
 * Lets a logged-in user add a showcase entry made of a title, an order number and one photo,
 * posted as JSON. The shared params map is filled in stages: credentials in onCreate, the Base64
 * photo in onActivityResult, and title and orderNo in doSave. The background saveTask then posts
 * the whole map. The save and picture buttons are wired only after the login check passes, while
 * the back button is always wired. On a server result of 1 the screen returns RESULT_OK and
 * closes.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvozo.takephoto.TakePhotoUtils2;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.ImageTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//后台管理-添加展示
public class AddShowActivity extends BaseActivity {
    /**
     * Created in doSave just before the task starts and dismissed in onPostExecute, so it is
     * non-null whenever a save result arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Request body built up across callbacks; a later put for the same key replaces the earlier
     * value, so picking a second photo replaces the first.
     */
    private Map<String, Object> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addshow);
        TextView _title = findViewById(R.id.nav_title);
        _title.setText("展示");

        // Without a login, the save and picture listeners are never attached, so nothing can be
        // posted.
        if (MyTool.isLogin()) {
            Account_M account = MyTool.getAccount();//获取用户信息
            String username = account.getUsername();
            String password = account.getPassword();
            params.put("username", username);
            params.put("password", password);
            setClick();
        } else {
            cn.talvetec.zhaobu.util.MyTool.showMsg("数据异常", this);
        }

        findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setClick() {
        findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSave();
            }
        });

        //拍照
        findViewById(R.id._camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TakePhotoUtils2.takePhoto(AddShowActivity.this, 4, 3);
            }
        });

        //相册
        findViewById(R.id._photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TakePhotoUtils2.takePhoto(AddShowActivity.this, 4, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the photo request code is handled; a cancelled pick leaves
        // params and the views unchanged.
        if (requestCode == TakePhotoUtils2.REQUEST_CODE_TAKEPHOTO && resultCode == RESULT_OK) {
            Bitmap bitmap = TakePhotoUtils2.onActivityResult(data);
            String Base64Image = ImageTool.bitmapToBase64(bitmap);
            // The photo key is set only for a non-empty encoding, and doSave checks for that key
            // before it will post.
            if (Base64Image != null && !Base64Image.isEmpty()) {
                params.put("photo", Base64Image);
            }
            ImageView _img = findViewById(R.id._photo);
            _img.setImageBitmap(bitmap);
            // Hides the camera button and shows the picked image in its place.
            findViewById(R.id._camera).setVisibility(View.GONE);
            _img.setVisibility(View.VISIBLE);
        }
    }

    private void doSave() {
        String _title = ((TextView) findViewById(R.id._title)).getText().toString().trim();
        String _dOrder = ((TextView) findViewById(R.id._dOrder)).getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one message appears; e.g. an
        // order field of " 12 " is trimmed to "12" and, once isInt accepts it, is sent as orderNo
        // 12.
        if (_title.isEmpty()) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("标题不能为空", this);
        } else if (_dOrder.isEmpty()) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("序号不能为空", this);
        } else if (!cn.talvetec.zhaobu.util.MyTool.isInt(_dOrder)) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("序号不符合规则", this);
        } else if (params.get("photo") == null) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("图片暂未添加", this);
        } else {
            //显示提示框
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

            params.put("title", _title);
            params.put("orderNo", Integer.parseInt(_dOrder));

            String serviceUrl = "https://app.example/manage/addShow";
            new saveTask().execute(serviceUrl);
        }
    }

    private class saveTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Runs off the UI thread and posts the shared params map; a null return is treated as
            // a network failure in onPostExecute.
            return JSONTool.postJsonFeed(params, String.valueOf(urls[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so every outcome, including a parse error, leaves the dialog
            // closed.
            progressDialog.dismiss();

            if (result == null) {
                cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", AddShowActivity.this);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                int res = json.getInt("result");
                // Only result 1 counts as success; it reports RESULT_OK to the starting activity
                // and closes.
                if (res == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("保存失败", AddShowActivity.this);
                }
            } catch (JSONException e) {
                // A reply that is not JSON or has no result key is only logged; the user sees no
                // message and the screen stays open.
                e.printStackTrace();
            }
        }
    }
}
