/*
 * Opens a page of the uni-app mini program through the DCUniMP SDK with the configured app id and
 * UniSplashView as splash; a failure to open is only printed, never passed to the caller.
 */
package cn.talvetec.zhaobu.util;

import android.app.Activity;

import cn.talvetec.zhaobu.a.global.constant.ConfigConstants;
import cn.talvetec.zhaobu.a.global.uni.UniSplashView;
import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * uni-app 小程序
 */
public class UniUtils {

    /**
     * 打开小程序页面
     *
     * @param pagePath 页面路径，如 pages/moment/add?quit=1&token=..
     */
    public static void startApp(Activity activity, String pagePath) {
        try {
            DCUniMPSDK.getInstance().openUniMP(activity, ConfigConstants.UNI_APP_ID, UniSplashView.class, pagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
