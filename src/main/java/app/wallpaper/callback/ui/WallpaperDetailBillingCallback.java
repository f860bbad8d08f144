/*
 * On a successful purchase from the wallpaper detail screen, reports SUBSCRIBE4_SUCCESS and
 * finishes the screen to return to the previous one; a cancelled purchase only logs an error.
 */
package app.wallpaper.callback.ui;

import com.android.billingclient.api.Purchase;
import com.bririlin.wallpaper.pandora.activity.WallpaperDetailActivity;

import java.util.List;

import app.task.TaskFuture;
import app.wallpaper.catalog.Logger;
import app.core.support.util.AppUtils;

/**
 * describe 异步订阅支付回调 */
public class WallpaperDetailBillingCallback implements TaskFuture.Listener<List<Purchase>> {

    public final WallpaperDetailActivity activity;

    public WallpaperDetailBillingCallback(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(TaskFuture<List<Purchase>> task) {
        if (task.isSuccessful()) {
            AppUtils.logEvent("SUBSCRIBE4_SUCCESS");
            /** 返回上一页 */
            activity.finish();
        } else if (task.cancelled) {
            Logger.error("二级订阅支付失败！");
        }
    }

}
