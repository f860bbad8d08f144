/*
 * Turns a SKU detail response into a map keyed by each item's "productId" JSON field. The map is
 * built in a background task and delivered through the future, and a non-zero response code
 * becomes a BillingException instead.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import app.task.BackgroundTask;
import app.task.TaskExecutor;
import app.task.TaskFuture;
import d.b.a.a.s;
import d.b.a.a.v;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsCallback implements v {
    public final TaskFuture<Map<String, SkuDetails>> resultCallback;

    /**
     * The manager argument is not stored.
     */
    public SkuDetailsCallback(BillingManager manager, TaskFuture<Map<String, SkuDetails>> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void a(s responseCode, final List<SkuDetails> skuDetailsList) {

        if (responseCode.a == 0) {
            TaskExecutor.getInstance().executeTask(null, new BackgroundTask<Void, Map<String, SkuDetails>>() {
                @Override
                public Map<String, SkuDetails> doInBackground(Void param) {
                    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // If two items share a productId, the later one replaces the earlier one.
                        skuDetailsMap.put(skuDetails.b.optString("productId"), skuDetails);
                    }
                    return skuDetailsMap;
                }

                @Override
                public void onPostExecute(Map<String, SkuDetails> skuDetailsMap) {
                    // The future is completed in onPostExecute, after the map is fully built.
                    resultCallback.setResult(skuDetailsMap);
                }
            });
        } else {
            resultCallback.setError(new BillingException(responseCode.a, responseCode.b));
        }
    }
}
