/*
 * Turns a looked-up SkuDetails into a TaskFuture for the purchase flow. A null lookup yields a
 * future that has already failed with code 4. Otherwise a fresh future is handed to a
 * LaunchBuyFlowRunnable queued on the manager, and that runnable settles it.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

import app.task.TaskFuture;

public class BuyFlowMapper implements TaskFuture.Transformer {
    public final BillingManager manager;
    public final Activity activity;
    public final String accountId;

    public BuyFlowMapper(BillingManager manager, Activity activity, String accountId) {
        this.manager = manager;
        this.activity = activity;
        this.accountId = accountId;
    }

    @Override
    public Object apply(Object param) {
        SkuDetails details = (SkuDetails) param;
        if (details == null) {
            TaskFuture task = new TaskFuture();
            task.setError(new BillingException(4, "Sku is not found"));
            return task;
        }
        TaskFuture task = new TaskFuture();
        // The same task object is both returned here and given to the runnable, so callers see
        // whatever outcome the runnable sets on it.
        this.manager.enqueueTask(new LaunchBuyFlowRunnable(this.manager, details, this.activity, task, this.accountId), true);
        return task;
    }
}
