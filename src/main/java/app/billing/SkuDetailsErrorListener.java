/*
 * Dismisses the progress dialog once a SkuDetails query finishes, whatever its outcome, and shows
 * a toast only on error. A BillingException with an empty message shows "Query Failed: " plus its
 * code. Any other error shows its own message.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import app.dialog.ProgressDialogFragment;
import app.task.TaskFuture;

import app.core.support.util.AppUtils;

public class SkuDetailsErrorListener implements TaskFuture.Listener<SkuDetails> {
    public final ProgressDialogFragment dialog;
    public SkuDetailsErrorListener(BillingManager billingManager, ProgressDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onComplete(TaskFuture<SkuDetails> task) {
        dialog.dismissIfAttached();
        if (task.hasError()) {
            Exception error = task.error;
            if (error instanceof BillingException) {
                BillingException exc = (BillingException) error;
                if (TextUtils.isEmpty(exc.getMessage()))
                    AppUtils.showToast("Query Failed: " + exc.code);
                else AppUtils.showToast(exc.getMessage());
            } else AppUtils.showToast(error.getMessage());
        }
    }
}
