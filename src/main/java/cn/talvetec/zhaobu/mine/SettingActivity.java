/*
 * Builds the settings screen: a title bar with a back action, a vertical RecyclerView of nine
 * labels, and a bottom logout area. The click handler picks an action by comparing the tapped
 * label's text. onResume shows or hides the logout area from the current login state, and
 * confirming logout hides it at once.
 */
package cn.talvetec.zhaobu.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jalvozo.UpdateUtils;
import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.talvetec.zhaobu.R;
import cn.talvetec.zhaobu.a.global.activity.BaseActivity;
import cn.talvetec.zhaobu.a.global.util.MyTool;
import cn.talvetec.zhaobu.mine.reg.AgreementActivity;
import cn.talvetec.zhaobu.mine.settings.ItemsActivity;
import cn.talvetec.zhaobu.mine.settings.AdviceActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    /**
     * Runs after onCreate too, so the logout area's first state is also set here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // checked on every return, so signing in from a row of this screen shows the logout button
        if (MyTool.isLogin()) {
            findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottomView).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        TextView title = findViewById(R.id.nav_title);
        title.setText(R.string.setting_common_title);

        findViewById(R.id.nav_left).setOnClickListener(view -> goBack());

        RecyclerView recyclerView = findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The labels double as keys: the click handler matches these exact strings, so renaming
        // one means changing both. The WeChat service, official account and address rows have no
        // branch, and tapping them does nothing.
        List<String> mData = new ArrayList<>();
        mData.add("客服电话");
        mData.add("微信客服");
        mData.add("微信公众号");
        mData.add("联系地址");
        mData.add("修改密码");
        mData.add("我有建议");
        mData.add("检查更新");
        mData.add("服务协议");
        mData.add("隐私政策");

        SettingAdapter adapter = new SettingAdapter(mData);
        adapter.setOnItemClickListener((adapter1, view1, i) -> {
            // The item is cast to String, which holds because the adapter was built from this list
            // of strings.
            String item = (String) adapter1.getItem(i);
            if ("客服电话".equals(item)) {
                AndroidUtils.dial("0000-00000000");
            } else if ("修改密码".equals(item)) {
                // Without a login, this row opens the login screen instead; coming back then runs
                // onResume, which shows the logout area.
                if (MyTool.isLogin()) {
                    Intent intent = new Intent(SettingActivity.this, EditPasswordActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            } else if ("我有建议".equals(item)) {
                startActivity(new Intent(SettingActivity.this, AdviceActivity.class));
            } else if ("检查更新".equals(item)) {
                UpdateUtils.manulUpdate(SettingActivity.this);
            } else if ("服务协议".equals(item)) {
                startActivity(new Intent(SettingActivity.this, ItemsActivity.class));
            } else if ("隐私政策".equals(item)) {
                startActivity(new Intent(SettingActivity.this, AgreementActivity.class));
            }
        });
        recyclerView.setAdapter(adapter);

        // The logout action asks for confirmation first; cancelling only closes the dialog.
        findViewById(R.id._exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder normalDialog = new AlertDialog.Builder(SettingActivity.this);
                normalDialog.setTitle("提示");
                normalDialog.setMessage("确定退出登录吗？");
                normalDialog.setPositiveButton("确定退出",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyTool.doLogout();
                                // Hidden here directly, because showing the dialog does not pause
                                // the activity, so onResume will not run again to update it.
                                findViewById(R.id.bottomView).setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });
                normalDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                normalDialog.create().show();
            }
        });
    }

    /**
     * Closes the screen; the title bar's left button calls it.
     */
    private void goBack() {
        finish();
    }
}
