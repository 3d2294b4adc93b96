/*
 * Shows the customer-service screen from its layout, sets the shared header title from a string
 * resource, and closes on goBack.
 */
package cn.talvetec.zhaobu.mine.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

//个人中心-客服中心
public class CustomerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        TextView _title = findViewById(R.id.common_title);
        _title.setText(getResources().getString(R.string.customer_common_title));
    }

    /**
     * Public with a View parameter so it can serve as a click handler; it just closes the screen.
     */
    public void goBack(View view) {
        finish();
    }
}
