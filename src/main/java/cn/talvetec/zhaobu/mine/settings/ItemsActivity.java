/*
 * Shows the items page by inflating its layout and setting the shared title text. goBack takes the
 * clicked View, as a layout onClick handler would, and finishes the activity.
 */
package cn.talvetec.zhaobu.mine.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class ItemsActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_items);

        TextView title = (TextView) findViewById(R.id.common_title);
        title.setText(R.string.items_common_title);
    }

    public void goBack(View v) {
        this.finish();
    }
}
