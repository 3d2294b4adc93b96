// Stand-in for the DCloud uni-app mini-program SDK's io.dcloud.feature.sdk.DCUniMPSDK (the uni-app host):
// opening a mini-program shows its splash view, then a full-screen dialog naming the page path it was
// asked to open. The last app id and page path stay readable.
package io.dcloud.feature.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

/**
 * getInstance lazily creates one shared instance. openUniMP records the app id and page path,
 * shows a full-screen dialog whose text is the page path and lays the splash view over it, then
 * asks the splash to close after SPLASH_MILLIS.
 */
public class DCUniMPSDK {

    private static final int SPLASH_MILLIS = 500;

    private static DCUniMPSDK instance;

    private String lastAppId;
    private String lastPagePath;

    public static synchronized DCUniMPSDK getInstance() {
        if (instance == null) {
            instance = new DCUniMPSDK();
        }
        return instance;
    }

    public void openUniMP(Context context, String appid, Class<? extends IDCUniMPAppSplashView> splashClass, String pagePath) {
        lastAppId = appid;
        lastPagePath = pagePath;

        FrameLayout container = new FrameLayout(context);
        TextView pageView = new TextView(context);
        pageView.setGravity(Gravity.CENTER);
        pageView.setText(pagePath);
        container.addView(pageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (splashClass != null) {
            IDCUniMPAppSplashView splash;
            try {
                splash = splashClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            container.addView(splash.getSplashView(context, appid), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.postDelayed(() -> splash.onCloseSplash(container), SPLASH_MILLIS);
        }

        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(container);
        dialog.show();
    }

    public String getLastAppId() {
        return lastAppId;
    }

    public String getLastPagePath() {
        return lastPagePath;
    }
}
