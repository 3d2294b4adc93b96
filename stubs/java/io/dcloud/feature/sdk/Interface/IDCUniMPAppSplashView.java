// Stand-in for the DCloud uni-app mini-program SDK's io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView:
// the splash view a host shows while a mini-program opens.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {

    View getSplashView(Context context, String appid);

    void onCloseSplash(ViewGroup container);
}
