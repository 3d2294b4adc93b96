// Stand-in for MobTech SMSSDK's cn.smssdk.gui.RegisterPage (phone sign-up page): asks for the phone
// number in an AlertDialog; OK reports it to the callback as a completed verification.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import cn.smssdk.EventHandler;

import java.util.HashMap;

public class RegisterPage {

    /** SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE */
    private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    /** SMSSDK.RESULT_COMPLETE */
    private static final int RESULT_COMPLETE = -1;

    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final EditText phoneText = new EditText(context);
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneText.setHint("请输入手机号码");
        new AlertDialog.Builder(context)
                .setTitle("填写手机号码")
                .setView(phoneText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("phone", phoneText.getText().toString().trim());
                    if (callback != null) {
                        // No SMS code is sent or checked and data holds only phone, whereas
                        // SMSSDK's page verifies a texted code and also reports the country code.
                        callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
