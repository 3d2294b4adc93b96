/*
 * Lets the user leave a contact name, phone and company name for a request whose type comes from
 * the "param" int extra, and posts them to a fixed service URL. onCreate reads the type and picks
 * the title. doSave validates the fields and fills the shared params map, then saveTask posts it
 * off the main thread. onPostExecute dismisses the progress dialog, shows the outcome in a custom
 * toast and finishes the activity when the result is 1.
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

public class DelegateActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private Map<String, Object> params;
    /**
     * Read from the "param" extra, and 0 when the extra is absent. WillSellActivity passes 2. The
     * value is sent unchanged as "type".
     */
    private int type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_delegate);

        //获取参数 1-我要采购 2-我要供货
        type = getIntent().getIntExtra("param", 0);

        // Only 1 and 2 change the title. Any other value, including the default 0, keeps the title
        // the layout supplies.
        if (type == 2) {
            TextView title = (TextView) findViewById(R.id.common_title);
            title.setText(R.string.delegate_sell_common_title);
        } else if (type == 1) {
            TextView title = (TextView) findViewById(R.id.common_title);
            title.setText(R.string.delegate_buy_common_title);
        }
    }

    public void goBack(View v) {
        this.finish();
    }

    /**
     * Contact, phone and company are checked in that order, and only the first empty one is
     * reported. Values are trimmed first, so blank input fails.
     */
    public void doSave(View v) {
        TextView _contactTV = (TextView) findViewById(R.id._contact);
        TextView _phoneTV = (TextView) findViewById(R.id._phone);
        TextView _comTV = (TextView) findViewById(R.id._com);

        String contact = _contactTV.getText().toString().trim();
        String phone = _phoneTV.getText().toString().trim();
        String com = _comTV.getText().toString().trim();

        if (contact.equals("")) {
            showToast("联系人不能为空");
        } else if (phone.equals("")) {
            showToast("联系电话不能为空");
        } else if (com.equals("")) {
            showToast("公司名称不能为空");
        } else {
            progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);
            if (this.params == null)
                this.params = new HashMap<String, Object>();
            else
                this.params.clear();

            this.params.put("contact", contact);
            this.params.put("phone", phone);
            this.params.put("com", com);
            this.params.put("type", type);
            // Every request sends the constant 2 as "client", next to the user's values.
            this.params.put("client", 2);

            new saveTask().execute(new String[]{"http://app.textile-market.example/service/delegate"});
        }
    }

    private class saveTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            // The params argument holds only the URL. The posted data is the activity's params
            // field, which doSave filled before starting this task.
            return JSONTool.postJsonFeed(DelegateActivity.this.params, params[0]);
        }

        protected void onPostExecute(String result) {

            progressDialog.dismiss();

            // Null means no reply was read. A reply that is not JSON, or has no int "result", is
            // only logged, and the screen stays open with no message.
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
