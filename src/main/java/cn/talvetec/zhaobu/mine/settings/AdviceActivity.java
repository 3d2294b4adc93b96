/*
 * Collects a contact and a message, checks that both are non-empty, then posts them as a map to a
 * fixed service URL on a background task. doSave fills the shared params field before it starts
 * saveTask, and the task's background step reads that field. onPostExecute dismisses the blocking
 * progress dialog, reports the reply in a custom toast and closes the screen when the reply's
 * result is 1.
 */
package cn.talvetec.zhaobu.mine.settings;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class AdviceActivity extends BaseActivity {

    /**
     * Created by each submission in doSave and dismissed in saveTask.onPostExecute, so it always
     * refers to the dialog of the running request.
     */
    private ProgressDialog progressDialog;
    private Map<String, Object> params;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_advice);

        TextView title = (TextView) findViewById(R.id.common_title);
        title.setText(R.string.advice_common_title);
    }

    public void goBack(View v) {
        this.finish();
    }

    /**
     * Contact is checked before content, so only the first empty field is reported. Input is
     * trimmed first, so a field of only spaces counts as empty.
     */
    public void doSave(View v) {
        TextView _contactTV = (TextView) findViewById(R.id._contact);
        TextView _contentTV = (TextView) findViewById(R.id._content);

        String contact = _contactTV.getText().toString().trim();
        String content = _contentTV.getText().toString().trim();

        if (contact.equals("")) {
            showToast("联系方式不能为空");
        } else if (content.equals("")) {
            showToast("详细内容不能为空");
        } else {
            // The dialog is indeterminate and not cancelable, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
            if (this.params == null)
                this.params = new HashMap<String, Object>();
            else
                this.params.clear();

            this.params.put("contact", contact);
            this.params.put("content", content);
            new saveTask().execute(new String[]{"http://app.textile-market.example/service/advice"});
        }
    }

    private class saveTask extends AsyncTask<String, Void, String> {
        /**
         * Here params is the URL array; the form data that is posted comes from the activity's
         * params field.
         */
        protected String doInBackground(String... params) {
            return JSONTool.postJsonFeed(AdviceActivity.this.params, params[0]);
        }

        /**
         * A null result counts as a network failure. A reply that is not JSON, or has no int
         * "result", throws JSONException and is only logged, so no toast is shown and the screen
         * stays open.
         */
        protected void onPostExecute(String result) {

            progressDialog.dismiss();

            if (result == null) {
                showToast("网络连接失败");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res = jsonObject.getInt("result");
                    if (res == 1) {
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

    private void showToast(String msg) {
        View view = getLayoutInflater().inflate(R.layout.common_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(view);
        TextView info = (TextView) view.findViewById(R.id.TextViewInfo);
        info.setText(msg);
        toast.show();
    }
}
