/*
 * On a successful purchase from the second-level subscribe screen, reports an event tagged by flow
 * type and finishes the screen to return to the previous one; a cancelled purchase is only logged.
 */
package app.wallpaper.callback.ui;

import com.android.billingclient.api.Purchase;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;

import java.util.List;

import app.task.TaskFuture;
import app.wallpaper.catalog.Logger;
import app.core.support.util.AppUtils;

/**
 * describe 异步订阅支付回调 */
public class SubscribeSecondBillingCallback implements TaskFuture.Listener<List<Purchase>> {

    public final SubscribeSecondLevelActivity activity;

    public SubscribeSecondBillingCallback(SubscribeSecondLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(TaskFuture<List<Purchase>> task) {
        if (task.isSuccessful()) {
            // Only the exact string SecondFlow reports B-SUBSCRIBE4_SUCCESS and any other value
            // reports A-SUBSCRIBE4_SUCCESS; getFlowType must not return null, since a string
            // switch on null throws NullPointerException.
            switch (activity.getFlowType()) {
                case "SecondFlow":
                    AppUtils.logEvent("B-SUBSCRIBE4_SUCCESS");
                    break;
                default:
                    AppUtils.logEvent("A-SUBSCRIBE4_SUCCESS");
                    break;
            }

            /** 返回上一页 */
            activity.finish();
        } else if (task.cancelled) {
            Logger.error("二级订阅支付失败！");
        }
    }

}
