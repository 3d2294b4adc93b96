/*
 * Splash screen that runs MyTool.initConfig, then starts MainActivity with every extra from its
 * own launch intent and finishes itself.
 */
package cn.talvetec.zhaobu;

import android.content.Intent;
import android.os.Bundle;

import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;

/**
 * 启动页：APP启动前处理，然后打开主页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before MainActivity is started, so configuration is in place when it opens.
        MyTool.initConfig();

        Intent intent = new Intent(this, MainActivity.class);
        // 桌面快捷方式的参数（shotcut, shotcut_com, shotcut_userId, shotcut_comId）交给MainActivity
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
