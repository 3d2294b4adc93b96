/*
 * Shows the agreement page by inflating its layout and setting the shared title bar text. goBack
 * takes the clicked View, the form a layout onClick handler has, and finishes the activity.
 */
package cn.talvetec.zhaobu.mine.reg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class AgreementActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agreement);

        TextView title = (TextView) findViewById(R.id.common_title);
        title.setText(R.string.agreement_common_title);
    }

    public void goBack(View v) {
        this.finish();
    }
}
