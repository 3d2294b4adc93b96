package cn.talvetec.zhaobu.a.global.activity;

import android.app.Activity;

/**
 * Superclass of the app's activities.
 */
public class BaseActivity extends Activity {
}
