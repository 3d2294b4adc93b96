// Stand-in for the maker's app-update service, which can't be had here: the check asks the stub server's update route
// (stubs/server, /app/version) for the newest version it holds and compares it with the app's own versionCode.
package cn.jalvozo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.jalvozo.androidkit.utils.AndroidUtils;
import cn.jalvozo.javakit.utils.NetUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ThreadUtils;

public class UpdateUtils {

    /**
     * Manual update check: asks for the newest version (versionCode, versionName, url). When its versionCode is above
     * the app's own, a dialog names it and its download button opens the url; else 版本已是最新.
     */
    public static void manulUpdate(Activity activity) {
        // The reply must be a JSON object holding versionCode, versionName and url.
        NetUtils.builder().url("http://app.bolt-market.example/app/version").get(new NetUtils.CallBack() {
            @Override
            public void onSuccess(String json) {
                // Parsed on the request thread, because NetUtils calls back off the main thread.
                JSONObject newest = JSON.parseObject(json);
                // The toast and dialog below must run on the UI thread.
                ThreadUtils.runOnUiThread(() -> {
                    // A missing versionCode reads as 0, so it never counts as newer, and an equal
                    // code counts as up to date.
                    if (newest.getIntValue("versionCode") <= versionCode(activity)) {
                        AndroidUtils.showMsg("版本已是最新");
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle("发现新版本")
                            .setMessage("新版本 " + newest.getString("versionName") + " 已发布，是否下载？")
                            .setPositiveButton("下载", (dialog, which) -> activity.startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(newest.getString("url")))))
                            .setNegativeButton("以后再说", null)
                            .show();
                });
            }

            @Override
            public void onFail() {
                // Reached on any error, timeout or reply other than 200.
                ThreadUtils.runOnUiThread(() -> AndroidUtils.showMsg("网络连接失败"));
            }
        });
    }

    /**
     * The installed versionCode, or 0 if the package can't be looked up, so any positive server
     * code then counts as newer.
     */
    private static int versionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
