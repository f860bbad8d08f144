/*
 * Cancels the wrapped TaskFuture when the dialog it is registered on is cancelled; the
 * BillingManager constructor argument is not kept.
 */
package app.billing;

import android.content.DialogInterface;

import app.task.TaskFuture;

public class BillingCancelListener implements DialogInterface.OnCancelListener {
    public final TaskFuture task;
    public BillingCancelListener(BillingManager billingManager, TaskFuture task) { this.task = task; }
    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancelTask();
    }
}
