/*
 * Edits one basic-info field chosen by the caller: onCreate reads the field type and current value
 * from the intent extras. doSave trims the edited text, fills the shared params map with the
 * stored username and password plus the type and value, and starts saveTask. The task posts the
 * map off the main thread, then in onPostExecute either returns the new value to the caller with
 * RESULT_OK or shows a message.
 */
package cn.talvetec.zhaobu.mine.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//后台管理-基本资料-修改一项（param1：9用户名 1联系人 2电话 3公司名称 4地址，param2：当前值）
public class EditBasicInfoActivity extends BaseActivity {

    /**
     * Read from param1, and 0 when that extra is absent.
     */
    private int type;
    private String value;
    /**
     * Reused across saves: each doSave overwrites the same four keys before the task reads the map
     * in the background.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editbasicinfo);

        // Any type other than 9, 1, 2 or 3, including the default 0, falls through to the last
        // title.
        type = getIntent().getIntExtra("param1", 0);
        String title;
        switch (type) {
            case 9:
                title = "用户名";
                break;
            case 1:
                title = "联系人";
                break;
            case 2:
                title = "电话";
                break;
            case 3:
                title = "公司名称";
                break;
            default:
                title = "地址";
                break;
        }
        ((TextView) findViewById(R.id.common_title)).setText(title);
        ((TextView) findViewById(R.id._value)).setText(getIntent().getStringExtra("param2"));
    }

    public void doSave(View view) {
        value = ((TextView) findViewById(R.id._value)).getText().toString().trim();
        if (value.equals("")) {
            cn.talvetec.zhaobu.util.MyTool.showMsg("内容不能为空", this);
            return;
        }
        Account_M account = MyTool.getAccount();
        params.put("username", account.getUsername());
        params.put("password", account.getPassword());
        params.put("type", type);
        params.put("value", value);

        progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
        new saveTask().execute("https://app.example/manage/saveBasicInfo");
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, which is why
     * the dialog and the reply are handled in onPostExecute.
     */
    private class saveTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String[] urls) {
            return JSONTool.postJsonFeed(params, urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            // A null reply from JSONTool is reported as a connection failure.
            if (result == null) {
                cn.talvetec.zhaobu.util.MyTool.showMsg("网络连接失败", EditBasicInfoActivity.this);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A result of 1 is success and 2 means the username is taken. Any other value
                // shows a save failure, and a reply that is not valid JSON or lacks result is only
                // logged, leaving the screen open.
                int res = json.getInt("result");
                if (res == 1) {
                    Intent data = new Intent();
                    // Hands back the trimmed value that was sent in the request.
                    data.putExtra("value", value);
                    setResult(RESULT_OK, data);
                    finish();
                } else if (res == 2) {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("用户名已存在", EditBasicInfoActivity.this);
                } else {
                    cn.talvetec.zhaobu.util.MyTool.showMsg("保存失败", EditBasicInfoActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void goBack(View view) {
        finish();
    }
}
