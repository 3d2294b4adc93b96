/*
 * Collects a contact name and phone number, posts them to the apply service and closes the screen
 * when the server answers with result 1. doSave validates the fields on the main thread, refills
 * the shared params map, shows a blocking progress dialog and starts saveTask. saveTask reads
 * params on a background thread and dismisses the dialog once its post returns. A null response is
 * reported as a network failure, and a reply that fails to parse is only logged, leaving the
 * screen open.
 */
package cn.talvetec.zhaobu.mine;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * Reused across submissions: each doSave clears and refills it before starting the task that
     * reads it.
     */
    private Map<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        ((TextView) findViewById(R.id.common_title)).setText(R.string.apply_common_title);
    }

    public void goBack(View v) {
        finish();
    }

    public void doSave(View view) {
        TextView _name = (TextView) findViewById(R.id._name);
        TextView _phone = (TextView) findViewById(R.id._phone);

        String name = _name.getText().toString().trim();
        String phone = _phone.getText().toString().trim();

        // A blank name is not an error; a fixed anonymous label is sent in its place.
        if (name.equals("")) {
            name = "匿名";
        }

        // The phone is the only required field, so a blank one shows a toast and sends no request.
        if (phone.equals("")) {
            showToast("联系方式不能为空");
        } else {
            // The dialog cannot be cancelled, so the user cannot submit again until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

            if (params == null) {
                params = new HashMap<String, Object>();
            } else {
                params.clear();
            }
            params.put("contacter", name);
            params.put("phone", phone);

            new saveTask().execute("http://app.textile-market.example/service/apply");
        }
    }

    /**
     * Inflates the app's own toast layout and puts msg into its TextViewInfo view instead of using
     * the default toast text.
     */
    private void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.common_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        TextView TextViewInfo = (TextView) layout.findViewById(R.id.TextViewInfo);
        TextViewInfo.setText(msg);
        toast.show();
    }

    private class saveTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... args) {
            return JSONTool.postJsonFeed(params, args[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Dismissed before the result is checked, so the dialog closes on every outcome,
            // including a parse error.
            progressDialog.dismiss();
            if (result == null) {
                showToast("网络连接失败");
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.getInt("result");
                    if (resultCode == 1) {
                        showToast("提交成功");
                        finish();
                    } else {
                        showToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
