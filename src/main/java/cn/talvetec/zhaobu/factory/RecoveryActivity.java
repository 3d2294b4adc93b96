/*
 * Sends a text message to a recovery service. doSave checks the text and fills the shared params
 * map with the content, the "param1" and "param2" extras, and the user name, or "-" when not
 * logged in. It then shows a blocking progress dialog and starts saveTask. saveTask posts the map
 * off the UI thread, closes the dialog, and finishes the page when the reply's "result" is 1; a
 * null reply or any other result shows a toast.
 */
package cn.talvetec.zhaobu.factory;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.util.JSONTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryActivity extends BaseActivity {

    /**
     * Opened in doSave and dismissed in saveTask.onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept between submits and cleared instead of replaced; saveTask reads it through the outer
     * instance.
     */
    private Map<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);

        TextView title = (TextView) findViewById(R.id.common_title);
        title.setText(R.string.recovery_common_title);

    }

    public void goBack(View view) {
        finish();
    }

    public void doSave(View view){
        String content = ((TextView)findViewById(R.id._content)).getText().toString().trim();
        if(content.equals("")){
            showToast("内容不能为空");
        }else{
            // The last argument false means the user cannot cancel the dialog, so it stays until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
            if(params == null) {
                params = new HashMap<>();
            }else{
                params.clear();
            }
            params.put("content", content);
            params.put("com", getIntent().getStringExtra("param1"));
            params.put("website", getIntent().getStringExtra("param2"));
            if(MyTool.isLogin()) {
                String username = MyTool.getAccount().getUsername();
                params.put("user", username);
            }else{
                params.put("user", "-");
            }

            new saveTask().execute("http://app.catalog.example/service/recovery");
        }
    }

    private class saveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // RecoveryActivity.this is needed because the varargs parameter named params hides
            // this field.
            return JSONTool.postJsonFeed(RecoveryActivity.this.params, params[0]);
        }

        @Override
        protected void onPostExecute(String reply){
            progressDialog.dismiss();
            // A null reply from postJsonFeed is treated as a connection failure.
            if(reply == null){
                showToast("网络连接失败");
            }else{
                JSONObject result;
                try {
                    result = new JSONObject(reply);
                    // getInt throws JSONException when "result" is missing or not a number, so
                    // that case goes to the catch, which only prints the stack trace.
                    if(result.getInt("result") == 1){
                        showToast("提交成功");
                        finish();
                    }else{
                        showToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inflates the custom toast layout on each call and shows the text through the application
     * context.
     */
    private void showToast(String info){
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.common_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(toastLayout);
        TextView infoView = (TextView)toastLayout.findViewById(R.id.TextViewInfo);
        infoView.setText(info);
        toast.show();
    }
}
