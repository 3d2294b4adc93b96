/*
 * A dialog with one copy action that puts a fixed text on the clipboard, confirms with a message
 * and closes itself; tapping outside also closes it.
 */
package cn.talvetec.zhaobu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.jalvozo.ClipboardUtils;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.talvetec.zhaobu.R;

public class JoinToWxqunDialog extends Dialog {

    public JoinToWxqunDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_to_wxqun);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.copy).setOnClickListener(view -> copy());
    }

    private void copy() {
        // The copied text is a constant, the same on every tap whatever the account.
        ClipboardUtils.copyText("wx_group_demo");
        AndroidUtils.showMsg("已复制到剪贴板");
        dismiss();
    }
}
