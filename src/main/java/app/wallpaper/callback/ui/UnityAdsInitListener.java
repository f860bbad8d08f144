/*
 * Receives the outcome of Unity Ads initialization and only writes a debug line for success or
 * failure; the activity passed to the constructor is not kept.
 */
package app.wallpaper.callback.ui;

import com.bririlin.wallpaper.pandora.activity.DetailActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import app.wallpaper.catalog.Logger;

/**
 * describe Unity ad 初始化监听器
 */
public class UnityAdsInitListener implements IUnityAdsInitializationListener {

    public UnityAdsInitListener(DetailActivity activity) {
    }

    @Override
    public void onInitializationComplete() {
        Logger.debug("Unity ad 初始化完成！");
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // The error code and message are not logged, only fixed text.
        Logger.debug("Unity ad 初始化失败！");
    }
}
