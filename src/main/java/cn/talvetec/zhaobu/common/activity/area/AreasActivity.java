/*
 * Hosts the area picker screen and sets its title; goBack takes a View so it can serve as a layout
 * click handler that just closes the screen.
 */
package cn.talvetec.zhaobu.common.activity.area;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;

public class AreasActivity extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_areas);

        TextView _title=(TextView)findViewById(R.id.common_title);
        _title.setText(R.string.areas_common_title);


    }

    public void goBack(View v){
        finish();
    }



}
