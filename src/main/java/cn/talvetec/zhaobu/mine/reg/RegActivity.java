/*
 * Registration for a phone number verified earlier, which arrives as the param extra and is shown
 * on screen. doSave checks that username, password, company name and contact are non-empty, then
 * regTask posts them together with the mobile. On success the account is built from the reply
 * rather than the form, apart from the username, then passed to doLogin and the screen closes.
 * Otherwise the server's message is shown.
 */
package cn.talvetec.zhaobu.mine.reg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

//注册：手机号已由短信验证（param）
public class RegActivity extends BaseActivity {

    /**
     * Shown by regTask and dismissed in both callbacks on the UI thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Set once from the param extra in onCreate and sent with every attempt. It is null if the
     * extra was missing.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        ((TextView) findViewById(R.id.common_title)).setText("注册");

        mobile = getIntent().getStringExtra("param");
        ((TextView) findViewById(R.id._mobile)).setText(mobile);
    }

    public void doSave(View view) {
        String username = ((TextView) findViewById(R.id._username)).getText().toString().trim();
        String password = ((TextView) findViewById(R.id._password)).getText().toString().trim();
        String comName = ((TextView) findViewById(R.id._comName)).getText().toString().trim();
        String contact = ((TextView) findViewById(R.id._contact)).getText().toString().trim();
        // Only the first empty field is reported, in form order. Input is trimmed, so blanks count
        // as empty.
        if (username.equals("")) {
            MyTool.showMsg("用户名不能为空", this);
        } else if (password.equals("")) {
            MyTool.showMsg("密码不能为空", this);
        } else if (comName.equals("")) {
            MyTool.showMsg("公司名称不能为空", this);
        } else if (contact.equals("")) {
            MyTool.showMsg("联系人不能为空", this);
        } else {
            regTask(username, password, comName, contact);
        }
    }

    /**
     * username is final because the success lambda reads it; the other arguments are only sent.
     */
    private void regTask(final String username, String password, String comName, String contact) {
        progressDialog = ProgressDialog.show(this, null, "注册中...", true, false);

        NetUtils
                .builder().url("https://app.textile-market.example/user/reg")
                .add("username", username)
                .add("password", password)
                .add("comName", comName)
                .add("contact", contact)
                .add("mobile", mobile)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(final String value) {
                        // Both callbacks move to the UI thread before touching the dialog or
                        // showing a message.
                        RegActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();

                            JSONObject object = JSON.parseObject(value);
                            int code = object.getIntValue("code");
                            String msg = object.getString("msg");
                            // Code 999 alone means success. Any other code keeps the screen open
                            // and shows the server's message.
                            if (code == 999) {
                                Account_M account_m = new Account_M();
                                account_m.setUsername(username);
                                // The password comes from the reply, not from what was typed, as
                                // do all fields except username. A key missing from the reply
                                // gives null for strings and 0 for the int ids.
                                account_m.setPassword(object.getString("password"));
                                account_m.setUserId(object.getIntValue("userId"));
                                account_m.setComId(object.getIntValue("comId"));
                                account_m.setContact(object.getString("contact"));
                                account_m.setPhone(object.getString("phone"));
                                account_m.setMobile(object.getString("mobile"));
                                account_m.setComName(object.getString("comName"));
                                account_m.setEmail(object.getString("email"));
                                account_m.setToken(object.getString("token"));

                                cn.talvetec.zhaobu.a.global.util.MyTool.doLogin(account_m);
                                MyTool.showMsg(msg, RegActivity.this);
                                RegActivity.this.finish();
                            } else {
                                MyTool.showMsg(msg, RegActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        RegActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            MyTool.showMsg("网络连接失败", RegActivity.this);
                        });
                    }
                });
    }

    public void goBack(View view) {
        finish();
    }
}
