/*
 * Handles the end of a purchase task started from the retrieve screen. On success it reports an
 * analytics event chosen by the subscribe flag, opens the main screen and closes the current one;
 * on cancellation it only logs an error.
 */
package app.wallpaper.callback.ui;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.RetrieveActivity;

import java.util.List;

import app.task.TaskFuture;
import app.wallpaper.catalog.Logger;
import app.core.support.util.AppUtils;

/**
 * describe 异步订阅支付回调 */
public class RetrieveBillingCallback implements TaskFuture.Listener<List<Purchase>> {

    public final RetrieveActivity activity;
    public final boolean subscribeFlag;

    public RetrieveBillingCallback(RetrieveActivity activity, boolean subscribeFlag) {
        this.activity = activity;
        this.subscribeFlag = subscribeFlag;
    }

    @Override
    public void onComplete(TaskFuture<List<Purchase>> task) {
        if (task.isSuccessful()) {
            // subscribeFlag true reports B-POPUP1_SUCCESS; false reports STEPS2_SUCCESS.
            AppUtils.logEvent(subscribeFlag ? "B-POPUP1_SUCCESS" : "STEPS2_SUCCESS");

            /** 跳转首页 */
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            // Finishing after starting MainActivity takes the retrieve screen off the back stack.
            activity.finish();
        } else if (task.cancelled) {
            Logger.error("一级订阅支付失败！");
        }
    }

}
