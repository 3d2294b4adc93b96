/*
 * Shows the supply page with its title. doEnter opens DelegateActivity with "param" set to 2, and
 * goBack finishes the activity.
 */
package cn.talvetec.zhaobu.mine.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class WillSellActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_willsell);

        TextView title = (TextView) findViewById(R.id.common_title);
        title.setText(R.string.willSell_common_title);
    }

    public void goBack(View v) {
        this.finish();
    }

    public void doEnter(View v) {
        Intent intent = new Intent(this, DelegateActivity.class);
        // The key must match the "param" extra that DelegateActivity reads. The value 2 picks its
        // sell title and is sent as its request type.
        intent.putExtra("param", 2);
        this.startActivity(intent);
    }
}
