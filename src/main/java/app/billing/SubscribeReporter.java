package app.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.foundation.app.AppApplication;
import com.yandex.metrica.YandexMetrica;

import e.a.b.n0.a_2;
import e.a.b.n0.c_2;

import app.task.TaskFuture;

/**
 * Once SKU details arrive, reports a start-trial and a subscribe event for the same purchase, then
 * a separate SUBSCRIBE metric event.
 */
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

        // Both events carry the same fields; only the event name differs.
        c_2 startTrialEvent = new c_2(a_2.START_TRIAL.getName());
            startTrialEvent.d(item.a());
            startTrialEvent.c(details.b.optString("description"));
            startTrialEvent.a("registrationID", "12345");
            startTrialEvent.b(app);

        c_2 subscribeEvent = new c_2(a_2.SUBSCRIBE.getName());
            subscribeEvent.d(item.a());
            subscribeEvent.c(details.b.optString("description"));
            subscribeEvent.a("registrationID", "12345");
            subscribeEvent.b(app);

        YandexMetrica.reportEvent("SUBSCRIBE", "{}");
        // Sends buffered events now instead of waiting for the next batch.
        YandexMetrica.sendEventsBuffer();
    }
}
