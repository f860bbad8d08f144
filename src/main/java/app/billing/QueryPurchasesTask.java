/*
 * Refreshes the BillingManager's purchase cache. doInBackground queries in-app purchases, then
 * subscriptions when the client reports support for them, and collects verified purchases per type
 * into a map. onPostExecute copies a non-null map into manager.purchasesByType, sets a 15-minute
 * expiry, schedules the next refresh and completes the shared TaskFuture with the map. A null
 * result, returned after a subscription query error, skips all of that.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import d.b.a.a.l;
import d.b.a.a.s;
import d.b.a.a.t;

import app.task.BackgroundTask;
import app.task.TaskFuture;

import app.wallpaper.catalog.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryPurchasesTask extends BackgroundTask {

    public final BillingManager manager;
    public final TaskFuture task;
    public QueryPurchasesTask(BillingManager manager, TaskFuture task) {
        this.manager = manager; this.task = task;
    }

    @Override
    public Object doInBackground(Object param) {
        Void input = (Void) param;

        Map<String, List<Purchase>> result = new HashMap<>();

        // A nonzero inapp code is not treated as an error: that type is simply left out of the map
        // and the query goes on.
        Purchase.a_2 inappResult = this.manager.billingClient.b("inapp");
        if (inappResult.b.a == 0)
            BillingManager.addVerifiedPurchases(this.manager, "inapp", inappResult.a, result);

        // Check whether the client supports subscriptions
        l client = (l) this.manager.billingClient;
        // Support comes from client.a() and client.j: a() false gives t.n, j true gives t.m,
        // otherwise t.h. Only code 0 counts as supported, and any other code is logged.
        s subscriptionsSupportedResult;
        if (!client.a()) {
            subscriptionsSupportedResult = t.n;
        } else if (client.j) {
            subscriptionsSupportedResult = t.m;
        } else {
            subscriptionsSupportedResult = t.h;
        }
        if (subscriptionsSupportedResult.a != 0) {
            Logger.log(String.format("areSubscriptionsSupported() got an error response: "+ subscriptionsSupportedResult.b));
        }
        boolean supportsSubscriptions = (subscriptionsSupportedResult.a == 0);
        if (supportsSubscriptions) {
            Purchase.a_2 subscriptionResult = this.manager.billingClient.b("subs");
            if (subscriptionResult.b.a == 0)
                BillingManager.addVerifiedPurchases(this.manager, "subs", subscriptionResult.a, result);
            else {
               task.setError(new BillingException(subscriptionResult.b.a, subscriptionResult.b.b));
               // Returning null makes onPostExecute leave the cache and its expiry untouched; the
               // error is already set.
               return null;
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        Map<String, List<Purchase>> purchases = (Map<String, List<Purchase>>) result;
        if (purchases != null) {
            BillingManager manager = this.manager;
            // Clearing first means a type missing from the new map, such as a skipped inapp, is
            // dropped from the cache instead of keeping stale entries; an empty map still resets
            // the expiry and completes the task.
            manager.purchasesByType.clear();
            if (purchases.size() > 0) {
                manager.purchasesByType.putAll(purchases);
            }
            // 15 minutes from now
            manager.cacheExpireTime = System.currentTimeMillis() + 900000L;
            manager.scheduleRefresh();
            this.task.setResult(purchases);
        }
    }
}
