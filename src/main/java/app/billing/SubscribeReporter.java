/*
 * Reports a completed subscription purchase to analytics once its SkuDetails lookup finishes.
 * onComplete sends two Branch events, START_TRIAL then SUBSCRIBE, each tagged with the purchase's
 * a() value as transaction ID and with the SKU's description. It then reports a SUBSCRIBE event to
 * YandexMetrica and flushes that library's event buffer.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.foundation.app.AppApplication;
import com.yandex.metrica.YandexMetrica;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import app.task.TaskFuture;

public final class SubscribeReporter implements TaskFuture.Listener<SkuDetails> {
    public final Purchase purchase;
    public SubscribeReporter(Purchase purchase) {
        this.purchase = purchase;
    }
    @Override
    public void onComplete(TaskFuture<SkuDetails> task) {
        AppApplication app = AppApplication.appInstance;
        Purchase item = this.purchase;
        SkuDetails details = task.result;

        BranchEvent startTrialEvent = new BranchEvent(BRANCH_STANDARD_EVENT.START_TRIAL.getName());
        startTrialEvent.setTransactionID(item.a());
        startTrialEvent.setDescription(details.b.optString("description"));
        startTrialEvent.addCustomDataProperty("registrationID", "12345");
        startTrialEvent.logEvent(app);

        BranchEvent subscribeEvent = new BranchEvent(BRANCH_STANDARD_EVENT.SUBSCRIBE.getName());
        subscribeEvent.setTransactionID(item.a());
        subscribeEvent.setDescription(details.b.optString("description"));
        subscribeEvent.addCustomDataProperty("registrationID", "12345");
        subscribeEvent.logEvent(app);

        // sendEventsBuffer pushes the queued events out right away instead of leaving them to the
        // library's own batching.
        YandexMetrica.reportEvent("SUBSCRIBE", "{}");
        YandexMetrica.sendEventsBuffer();
    }
}
