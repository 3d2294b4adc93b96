/*
 * Handles sign-in: login validates the two fields, and loginTask posts them through NetUtils,
 * whose callbacks move back to the main thread before touching views. A reply code of 999 builds
 * an Account_M from the response, hands it to the global doLogin helper and closes the screen. A
 * code of 303 offers a dialog that can start appAccountApplyTask with the returned user data, and
 * any other code shows the server's msg. Both requests share one progressDialog field, which is
 * shown before each post and dismissed in every callback. forget opens the dialer, and reg runs
 * the SMS verification page and passes the verified phone to RegActivity.
 */
package cn.talvetec.zhaobu.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvozo.javakit.utils.NetUtils;
import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.mine.reg.RegActivity;
import cn.talvetec.zhaobu.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    /**
     * Shared by both requests, and each overwrites it before posting. The apply request starts
     * only from the 303 dialog, after the login dialog has already been dismissed.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ((TextView) findViewById(R.id.nav_title)).setText("登录");

        findViewById(R.id.nav_left).setOnClickListener(v -> finish());

    }


    public void login(final View view) {
        TextView _username = (TextView) findViewById(R.id._username);
        TextView _password = (TextView) findViewById(R.id._password);
        final String username = _username.getText().toString().trim();
        final String password = _password.getText().toString().trim();
        // The username is checked before the password, so only the first empty field is reported.
        if (username.equals("")) {
            MyTool.showMsg("用户名不能为空", this);
        } else if (password.equals("")) {
            MyTool.showMsg("密码不能为空", this);
        } else {
            loginTask(username, password);
        }
    }

    private void loginTask(final String username, final String password) {
        progressDialog = ProgressDialog.show(this, null, "登录中...", true, false);

        // Both trimmed values are posted as the un and pa form fields.
        NetUtils
                .builder().url("https://app.textile-market.example/user/userLogin")
                .add("un", username)
                .add("pa", password)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(final String value) {
                        // Runs through runOnUiThread so the dialog and views are touched on the
                        // main thread, whatever thread NetUtils calls back on.
                        LoginActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();

                            JSONObject object = JSON.parseObject(value);
                            // With fastjson, getIntValue yields 0 for a missing key, so a reply
                            // without a code falls into the last branch and just shows msg.
                            int code = object.getIntValue("code");
                            String msg = object.getString("msg");
                            if (code == 999) {
                                // This local shadows the typed password, so the account stores the
                                // value returned in the response; the username stored below is
                                // still the typed one.
                                String password = object.getString("password");
                                int userId = object.getIntValue("userId");
                                int comId = object.getIntValue("comId");

                                String contact = object.getString("contact");
                                String mobile = object.getString("mobile");
                                String phone = object.getString("phone");
                                String email = object.getString("email");
                                String comName = object.getString("comName");
                                String token = object.getString("token");

                                Account_M account_m = new Account_M();
                                account_m.setUsername(username);
                                account_m.setPassword(password);
                                account_m.setUserId(userId);
                                account_m.setComId(comId);

                                account_m.setContact(contact);
                                account_m.setPhone(phone);
                                account_m.setMobile(mobile);
                                account_m.setComName(comName);
                                account_m.setEmail(email);
                                account_m.setToken(token);

                                // Uses the MyTool in the global util package for the login. The
                                // imported MyTool is used only to show messages.
                                cn.talvetec.zhaobu.a.global.util.MyTool.doLogin(account_m);
                                MyTool.showMsg(msg, LoginActivity.this);
                                LoginActivity.this.finish();
                            } else if (code == 303) {
                                // Declared final so the dialog's click listener can pass them on
                                // to appAccountApplyTask.
                                final int userId = object.getIntValue("userId");
                                final String contact = object.getString("contact");
                                final String mobile = object.getString("mobile");

                                AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                                dialog.setTitle("申请转入");
                                dialog.setMessage("抱歉，您的帐号需先申请转入移动端方可使用相关功能，确认要申请吗？");
                                // The positive button only closes the dialog; the negative button
                                // is the one that sends the apply request.
                                dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setNegativeButton("免费申请", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        appAccountApplyTask(userId, username, contact, mobile);
                                    }
                                });
                                dialog.create().show();
                            } else {
                                MyTool.showMsg(msg, LoginActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        LoginActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            MyTool.showMsg("网络连接失败", LoginActivity.this);
                        });
                    }
                });
    }

    private void appAccountApplyTask(int userId, String username, String contact, String mobile) {
        progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

        // Sends the user id and contact details from the 303 reply, together with the typed
        // username.
        NetUtils
                .builder().url("https://app.textile-market.example/manage/appAccountApply")
                .add("userId", userId)
                .add("username", username)
                .add("contact", contact)
                .add("mobile", mobile)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(final String value) {
                        LoginActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();

                            JSONObject object = JSON.parseObject(value);
                            // Only result 1 counts as success. Any other value, including 0 for a
                            // missing key, shows the retry message.
                            int result = object.getIntValue("result");
                            if (result == 1) {
                                MyTool.showMsg("申请已提交，请等待管理员审核", LoginActivity.this);
                            } else {
                                MyTool.showMsg("操作失败，请重试", LoginActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        LoginActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();

                            MyTool.showMsg("网络连接失败", LoginActivity.this);
                        });
                    }
                });
    }

    public void forget(View view) {
        // ACTION_DIAL opens the dialer with the number filled in, and no call is placed until the
        // user starts one.
        Intent intent =
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
        startActivity(intent);
    }

    public void reg(View view) {
        // The RegisterPage from the SMS SDK runs the phone verification, and its callback receives
        // the outcome.
        RegisterPage page = new RegisterPage();
        page.setRegisterCallback(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // -1 marks a completed verification
                if (result == -1) {
                    // The data is cast to a map and its phone entry is read. That phone becomes
                    // the "param" extra passed to RegActivity.
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String phone = (String) phoneMap.get("phone");

                    Intent intent = new Intent(LoginActivity.this, RegActivity.class);
                    intent.putExtra("param", phone);
                    startActivity(intent);
                    // The login screen is closed, so leaving registration does not return here.
                    LoginActivity.this.finish();
                }
            }
        });
        page.show(this);
    }
}
