package cn.talvetec.zhaobu.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog with a theme whose content is the layout given by setLayoutResId (set before show()).
 */
public class MyDialog extends Dialog {

    private int layoutResId;

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutResId must be set before the first show(), since onCreate reads it then. Changing
        // it after the dialog is created has no effect.
        setContentView(layoutResId);
    }
}
