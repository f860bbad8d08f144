/*
 * Handles the end of a purchase from the first-level subscribe screen. On success it reports an
 * event for the selected plan position, then opens the main screen and closes this one; on
 * cancellation it only logs an error.
 */
package app.wallpaper.callback.ui;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeFirstLevelActivity;

import java.util.List;

import app.task.TaskFuture;
import app.wallpaper.catalog.Logger;
import app.core.support.util.AppUtils;

/**
 * describe 异步订阅支付回调 */
public class SubscribeFirstBillingCallback implements TaskFuture.Listener<List<Purchase>> {

    public final SubscribeFirstLevelActivity activity;

    public SubscribeFirstBillingCallback(SubscribeFirstLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(TaskFuture<List<Purchase>> task) {
        if (task.isSuccessful()) {
            // Positions 1, 2 and 3 map to SUBSCRIBE1_SUCCESS, SUBSCRIBE2_SUCCESS and
            // SUBSCRIBE3_SUCCESS; for example selectedPosition 2 reports SUBSCRIBE2_SUCCESS, while
            // 0 or 4 falls to default and reports nothing.
            switch (activity.selectedPosition) {
                case 1:
                    AppUtils.logEvent("SUBSCRIBE1_SUCCESS");
                    break;
                case 2:
                    AppUtils.logEvent("SUBSCRIBE2_SUCCESS");
                    break;
                case 3:
                    AppUtils.logEvent("SUBSCRIBE3_SUCCESS");
                    break;
                default:
                    break;
            }

            /** 跳转首页 */
            // Every success opens MainActivity, even when no event was reported.
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            // Finishing after the start takes the subscribe screen off the back stack.
            activity.finish();
        } else if (task.cancelled) {
            Logger.error("一级订阅支付失败！");
        }
    }

}
