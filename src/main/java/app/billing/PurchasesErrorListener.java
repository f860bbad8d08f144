/*
 * Shows a toast for a failed purchases TaskFuture. A BillingException with an empty message shows
 * "Google Play Error: " plus its code. Otherwise the exception's own message is shown.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.task.TaskFuture;

import app.core.support.util.AppUtils;

public class PurchasesErrorListener implements TaskFuture.Listener<List<Purchase>> {
    public PurchasesErrorListener(BillingManager billingManager) { }
    @Override
    public void onComplete(TaskFuture<List<Purchase>> task) {
        Exception error = task.error;
        if (error instanceof BillingException) {
            BillingException exc = (BillingException) error;
            if (TextUtils.isEmpty(exc.getMessage()))
                AppUtils.showToast("Google Play Error: " + exc.code);
            else AppUtils.showToast(exc.getMessage());
        } else AppUtils.showToast(error.getMessage());
    }
}
