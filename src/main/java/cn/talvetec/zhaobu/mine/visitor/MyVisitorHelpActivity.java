/*
 * Explains the visit count. onCreate sets up the nav bar, then fills two lines with host names
 * built from the "username" extra. MyVisitorsActivity passes that extra when its detail row is
 * tapped.
 */
package cn.talvetec.zhaobu.mine.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class MyVisitorHelpActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_myvisitorhelp);

        initNav();

        //获取页面传送过来的参数
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent. The concatenations below would
        // then show the text "null" in both lines.
        String username = intent.getStringExtra("username");
        TextView webTV = (TextView) findViewById(R.id._web);
        TextView wapTV = (TextView) findViewById(R.id._wap);
        webTV.setText("企业网页版：" + username + ".textile-market.example");
        wapTV.setText("企业手机版：" + username + ".textile-market.example");

    }

    /**
     * Labels the back button and makes a tap on it finish the activity, then sets the page title.
     */
    private void initNav() {

        //返回
        Button back = (Button) findViewById(R.id.nav_left);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyVisitorHelpActivity.this.finish();
            }
        });

        //标题
        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText("浏览量统计说明");
    }
}
