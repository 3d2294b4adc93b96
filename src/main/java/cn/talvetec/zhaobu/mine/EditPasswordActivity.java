/*
 * Screen for changing the signed-in user's password. doSave checks the three form fields, and only
 * when they pass does saveTask post the stored username with the old and new passwords. On a
 * success reply the new password is set on the account object, which is then passed to doLogin,
 * and the screen closes. A non-cancelable progress dialog held in a field is shown before the
 * request and dismissed on the UI thread by whichever callback runs.
 */
package cn.talvetec.zhaobu.mine;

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

//设置-修改密码
public class EditPasswordActivity extends BaseActivity {

    /**
     * Set in saveTask and dismissed in both callbacks. Because it is non-cancelable, the back key
     * cannot close it while the request is pending.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpassword);

        ((TextView) findViewById(R.id.common_title)).setText("修改密码");
    }

    /**
     * Checks run in order and only the first failing one is reported: empty old password, empty
     * new password, then a mismatch. Input is trimmed, so spaces alone count as empty. An empty
     * confirm field with a non-empty new password fails as a mismatch.
     */
    public void doSave(View view) {
        String oldPassword = ((TextView) findViewById(R.id._oldPassword)).getText().toString().trim();
        String newPassword = ((TextView) findViewById(R.id._newPassword)).getText().toString().trim();
        String rePassword = ((TextView) findViewById(R.id._rePassword)).getText().toString().trim();
        if (oldPassword.equals("")) {
            MyTool.showMsg("原密码不能为空", this);
        } else if (newPassword.equals("")) {
            MyTool.showMsg("新密码不能为空", this);
        } else if (!newPassword.equals(rePassword)) {
            MyTool.showMsg("两次输入的新密码不一致", this);
        } else {
            saveTask(oldPassword, newPassword);
        }
    }

    private void saveTask(String oldPassword, final String newPassword) {
        progressDialog = ProgressDialog.show(this, null, "数据处理中...", true, false);

        // The account is read once before the request, and that same object is updated in
        // onSuccess.
        final Account_M account = cn.talvetec.zhaobu.a.global.util.MyTool.getAccount();
        NetUtils
                .builder().url("https://app.textile-market.example/user/editPassword")
                .add("username", account.getUsername())
                .add("oldPassword", oldPassword)
                .add("newPassword", newPassword)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(final String value) {
                        // The callback may run off the main thread, so dismissing the dialog and
                        // showing messages are posted to the UI thread.
                        EditPasswordActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();

                            JSONObject object = JSON.parseObject(value);
                            int code = object.getIntValue("code");
                            String msg = object.getString("msg");
                            // Code 999 is the only success case. Any other code shows the server's
                            // msg and leaves the screen open.
                            if (code == 999) {
                                account.setPassword(newPassword);
                                cn.talvetec.zhaobu.a.global.util.MyTool.doLogin(account);
                                MyTool.showMsg(msg, EditPasswordActivity.this);
                                EditPasswordActivity.this.finish();
                            } else {
                                MyTool.showMsg(msg, EditPasswordActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        EditPasswordActivity.this.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            MyTool.showMsg("网络连接失败", EditPasswordActivity.this);
                        });
                    }
                });
    }

    public void goBack(View view) {
        finish();
    }
}
