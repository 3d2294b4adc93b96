/*
 * Builds a plain loading dialog in code, with no layout resource: a vertical, centred column with
 * an indeterminate spinner above a fixed caption, padded on every side.
 */
package cn.talvetec.zhaobu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 20 dp to pixels using the screen density. For example, a density of 2.0 gives
        // 40 px, and the cast drops any fraction.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        setContentView(layout);
    }
}
