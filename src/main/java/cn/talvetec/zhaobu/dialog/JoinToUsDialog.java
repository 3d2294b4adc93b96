/*
 * Collects a contact entry and posts it with the current account's user id to a join endpoint.
 * submit trims the input and stops with a prompt if it is empty. Otherwise it shows a
 * LoadingDialog and sends the request, and both callbacks move their UI work to the main thread.
 * On a response both dialogs close and the server's msg text is shown. On failure only the loading
 * dialog closes, leaving this dialog and its input for another try.
 */
package cn.talvetec.zhaobu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;
import cn.jalvozo.javakit.utils.StringUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.model.Account_M;
import cn.talvetec.zhaobu.a.global.util.MyTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;

public class JoinToUsDialog extends Dialog {

    private LoadingDialog loadingDialog;

    public JoinToUsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_to_us);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.submit).setOnClickListener(view -> submit());
    }

    private void submit() {
        String wx = ((EditText) findViewById(R.id.wx)).getText().toString().trim();
        if (StringUtils.isEmpty(wx)) {
            AndroidUtils.showMsg("请填写微信号或手机号");
            return;
        }

        // Created on the first submit and reused afterwards, so repeated submits show the same
        // loading dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();

        Account_M account = MyTool.getAccount();
        NetUtils.builder().url("http://app.fabric-app.example/api/joinToUs")
                .add("userId", account.getUserId())
                .add("detail", "微信：" + wx)
                .post(new NetUtils.CallBack() {
                    @Override
                    public void onSuccess(String json) {
                        // Parsing runs on whatever thread NetUtils calls back on; only the dialog
                        // and message calls are posted to the UI thread.
                        JSONObject jsonObject = JSON.parseObject(json);
                        ThreadUtils.runOnUiThread(() -> {
                            loadingDialog.dismiss();
                            JoinToUsDialog.this.dismiss();
                            AndroidUtils.showMsg(jsonObject.getString("msg"));
                        });
                    }

                    @Override
                    public void onFail() {
                        ThreadUtils.runOnUiThread(() -> {
                            loadingDialog.dismiss();
                            AndroidUtils.showMsg("网络连接失败");
                        });
                    }
                });
    }

}
