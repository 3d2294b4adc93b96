/*
 * Supplies the mini-program SDK with a splash view and later removes it. getSplashView builds a
 * white frame with a centred grey loading label and keeps it in a field. onCloseSplash later
 * detaches that view from the container it is given, so getSplashView must run first.
 */
package cn.talvetec.zhaobu.a.global.uni;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

/**
 * 自定义开屏页
 */
public class UniSplashView implements IDCUniMPAppSplashView {

    /**
     * Holds only the most recently built view; a second getSplashView call replaces it, and only
     * that newer view is removed on close.
     */
    private FrameLayout splashView;

    @Override
    public View getSplashView(Context context, String appid) {
        splashView = new FrameLayout(context);

        splashView.setBackgroundColor(Color.WHITE);

        TextView loadingTip = new TextView(context);
        loadingTip.setText("加载中");
        loadingTip.setTextColor(Color.GRAY);
        loadingTip.setTextSize(20f);
        loadingTip.setGravity(Gravity.CENTER);

        // The height of 100 is in pixels, while the text size of 20 set above is in sp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 100);
        params.gravity = Gravity.CENTER;
        splashView.addView(loadingTip, params);

        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup container) {
        if (container != null) {
            container.removeView(splashView);
        }
    }
}
