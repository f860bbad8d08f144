/*
 * Logs the outcome of acknowledging one purchase; on success, it also sets autoRenewOverride on a
 * PurchaseWrapper.
 */
package app.billing;

import app.task.TaskFuture;
import app.wallpaper.catalog.Logger;

import com.android.billingclient.api.Purchase;

public class PurchaseAckListener implements TaskFuture.Listener<Boolean> {
    public final Purchase purchase;


    /**
     * The manager argument is not stored.
     */
    public PurchaseAckListener(final BillingManager manager, final Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onComplete(TaskFuture<Boolean> future) {
        // Success sets the wrapper's flag and logs the order. An error logs the code for a
        // BillingException and the message otherwise, and a cancelled future logs nothing.
        if (future.isSuccessful()) {
            if (purchase instanceof PurchaseWrapper) {
                ((PurchaseWrapper) purchase).autoRenewOverride = true;
            }
            Logger.log(String.format("订单 %s 确认完成。", purchase.a()));
        } else if (future.hasError()) {
            if (future.error instanceof BillingException) {
                int code = ((BillingException) future.error).code;
                Logger.log(String.format("订单 %s 确认失败。code = %d", purchase.a(), code));
            } else {
                Logger.log(String.format("订单 %s 确认失败。err:%s", purchase.a(), future.error.getMessage()));
            }
        }
    }
}
