/*
 * Shows the activity_us layout with its string title in the shared title bar. goBack, shaped like
 * a layout onClick handler, finishes the activity.
 */
package cn.talvetec.zhaobu.mine.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class UsActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_us);

        TextView title = (TextView) findViewById(R.id.common_title);
        title.setText(R.string.us_common_title);
    }

    public void goBack(View v) {
        this.finish();
    }
}
