/*
 * Runs the app's subscription checks and purchase flow on top of the BillingManager singleton,
 * with every step being a TaskFuture whose listeners run on the main thread. getInstance must come
 * first, because it sets up BillingManager and the advertising ID that the other methods read
 * through BillingManager.sInstance and instance. querySubscriptionStatus and startPurchase each
 * return a future resolved by chained listeners: the first acknowledges owned purchases and
 * updates SubscriptionStatusManager, the second goes from SKU lookup to buy flow to purchase list.
 * buildReportJson supplies the channel and advertising ID attached to acknowledgements and
 * purchases.
 */
package app.billing;

import android.app.Activity;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.activity.SplashActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.dialog.ProgressDialogFragment;
import app.state.ActivityStack;
import app.state.SubscriptionStatusManager;
import app.task.ChainedTaskListener;
import app.task.TaskForwarder;
import app.task.TaskFuture;
import app.wallpaper.catalog.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubscriptionManager {

    /**
     * Lazily created by getInstance with a check, lock, recheck sequence; other methods reach the
     * singleton's fields through it.
     */
    public static SubscriptionManager instance;
    /**
     * Stays null if every advertising ID lookup throws; buildReportJson refreshes it on each call
     * and keeps the old value when the refresh fails.
     */
    public String advertisingId;

    /**
     * Only the first call builds the instance, initialises BillingManager with the application and
     * key, and fetches the advertising ID; failures in both steps are printed or swallowed, so a
     * caller still gets an instance.
     */
    public static SubscriptionManager getInstance() {
        if (instance == null) {
            // Synchronize only when the instance is null
            synchronized (SubscriptionManager.class) {
                // Check again inside the lock
                if (instance == null) {
                    instance = new SubscriptionManager();

                    try {
                        // Not the publisher's key: a fresh RSA public key whose private half was never kept, so no purchase verifies.
                        BillingManager.getInstance(AppApplication.appInstance, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmHpCUr4Ef8QrjPtsw9sskZ5yAzfmpGCXoCpprMVG7bzCbFvLQL4vRx9tZQQatsNviiXtcaJoEKGow6/g8xUuvxGIsUdbc4F2lnylhPYUJa4u0L+texXrN+4QE0zakY4ddQgtFH/2h3lA+qG1ZWfwwrWwfOXAldJeezkVurxAAf/RZJ3ejc8GwBitARZzFZPGAVSLLz5g/EQ/i35G7OWWCUb6LDyi0oaKY8ltUQ3FRpXZnS3sIMJ48YBn0hEJ8X7jwNvddlxZoWcZmt0wtkBgmGv2WbRmk34dt1T/2VqZJCf5dnEbxAn44681nvwQFCF+mDOgga3dXf7mVwacIHeGnQIDAQAB");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        instance.advertisingId =
                                AdvertisingIdClient.getAdvertisingIdInfo(AppApplication.appInstance).getId();
                    } catch (Exception e) {
                        // ignore
                    }

                }
            }
        }
        // Runs on every call, not just the first, so each getInstance triggers a new SKU query for
        // the default product.
        BillingManager.sInstance.querySkuDetails("f4vxcv45");
        return instance;
    }

    /**
     * Resolves to TRUE when any product in the purchase map has at least one purchase; errors and
     * cancellation of the query reach the returned future through chain.
     */
    public TaskFuture<Boolean> querySubscriptionStatus() {
        Logger.log("开始检查当前的订阅状态……");
        final TaskFuture<Boolean> resultTask = new TaskFuture<>();
        final TaskFuture<Map<String, List<Purchase>>> purchasesTask = BillingManager.sInstance.getPurchases(false);

        TaskFuture.Listener<Map<String, List<Purchase>>> cancelListener = new TaskFuture.Listener<Map<String, List<Purchase>>>() {
            @Override
            public void onComplete(TaskFuture<Map<String, List<Purchase>>> future) {
                Logger.log("检查当前订阅状态的结果，result = [" + future.isSuccessful() + "]");
                if (future.isSuccessful()) {
                    boolean found = false;
                    for (Map.Entry<String, List<Purchase>> entry : future.result.entrySet()) {
                        // report the purchases of each product with the channel info
                        BillingManager.sInstance.acknowledgePurchases(entry.getValue(), buildReportJson());
                        if (!entry.getValue().isEmpty() && !found) {
                            found = true;
                        }
                    }
                }
            }
        };

        // Register the listener so that it only runs when the query is cancelled
        if (purchasesTask.cancelled) {
            // notifyListeners posts to the main thread, so even an already-cancelled query calls
            // the listener asynchronously.
            purchasesTask.notifyListeners(Collections.singletonList(cancelListener));
        } else {
            if (purchasesTask.startTime == 0L) {
                purchasesTask.startTime = System.currentTimeMillis();
            }
            boolean queued = false;
            // The recheck under the lock pairs with cancelTask copying cancelListeners under the
            // same lock: a listener added while not done is sure to be in that copy.
            synchronized (purchasesTask.lock) {
                if (!purchasesTask.done) {
                    purchasesTask.cancelListeners.add(cancelListener);
                    queued = true;
                }
            }
            // Reached only when the query finished between the cancelled check and the lock; the
            // listener then fires directly, but only for a cancellation.
            if (!queued && purchasesTask.cancelled) {
                purchasesTask.notifyListeners(Collections.singletonList(cancelListener));
            }
        }

        // For {A:[p], B:[]}: A's purchases are acknowledged and mark the user subscribed; B is
        // acknowledged too, then falls through to the status check, which may show the reminder
        // dialog.
        purchasesTask.addListener(new TaskFuture.Listener<Map<String, List<Purchase>>>() {
            @Override
            public void onComplete(TaskFuture<Map<String, List<Purchase>>> future) {
                if (future.isSuccessful()) {
                    boolean found = false;
                    for (Map.Entry<String, List<Purchase>> entry : future.result.entrySet()) {
                        BillingManager.sInstance.acknowledgePurchases(entry.getValue(), buildReportJson());
                        if (!entry.getValue().isEmpty() && !found) {
                            SubscriptionStatusManager.getInstance(AppApplication.appInstance.getApplicationContext())
                                    .markSubscribed();
                            found = true;
                            // Skips the reminder branch only for this entry; later entries still
                            // go through it.
                            continue;
                        }
                        SubscriptionStatusManager statusManager =
                                SubscriptionStatusManager.getInstance(AppApplication.appInstance.getApplicationContext());
                        // Only a stored status of 1 leads to the dialog and to writing 6; the
                        // dialog is not shown over SplashActivity or when already showing.
                        if (SubscriptionStatusManager.getSubscriptionStatus() == 1) {
                            if (statusManager.getReminderDialog() != null
                                    && !statusManager.getReminderDialog().isShowing()
                                    && !(ActivityStack.getInstance().getTopActivity() instanceof SplashActivity)) {
                                statusManager.getReminderDialog().subscribed = false;
                                statusManager.getReminderDialog().show();
                            }
                            PreferenceManager.getDefaultSharedPreferences(SubscriptionStatusManager.context).edit()
                                    .putInt("subscription-status", 6).apply();
                        }
                    }
                }
            }
        });

        // A null purchase map or one whose lists are all empty gives FALSE.
        purchasesTask.chain(resultTask, new TaskFuture.Transformer<Boolean, Map<String, List<Purchase>>>() {
            @Override
            public Boolean apply(Map<String, List<Purchase>> result) {
                if (result != null) {
                    for (Map.Entry<String, List<Purchase>> entry : result.entrySet()) {
                        if (!entry.getValue().isEmpty()) {
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
            }
        });

        return resultTask;
    }

    /**
     * Example: channel never stored and advertising ID lookups failing gives {"adChannel":"NULL"},
     * since JSONObject.put with a null value removes the key instead of storing it.
     */
    public final String buildReportJson() {
        String channel = PreferenceManager.getDefaultSharedPreferences(AppApplication
                .appInstance).getString("adChannel", "NULL");

        try {
            instance.advertisingId =
                    AdvertisingIdClient.getAdvertisingIdInfo(AppApplication.appInstance).getId();
        } catch (Exception e) {
            // ignore
        }

        String aaid = instance.advertisingId;

        Logger.log("设备的AAID = 【" + aaid + "】");

        JSONObject cpJson = new JSONObject();

        try {
            cpJson.put("adChannel", channel);
            cpJson.put("aaid", advertisingId);
        } catch (Exception e) {
            // ignore
            return "{}";
        }

        return cpJson.toString();
    }

    public boolean hasPurchases() {
        final BillingManager billingManager = BillingManager.sInstance;

        // Reads BillingManager's cached purchases by product ID without a new query; a missing
        // entry counts as no purchase.
        List<Purchase> purchases = billingManager.purchasesByType.get("f4vxcv45");
        List<Purchase> purchases2 = billingManager.purchasesByType.get("pandora476157");

        return (purchases != null && purchases.size() > 0) || (purchases2 != null && purchases2.size() > 0);
    }

    public TaskFuture<List<Purchase>> startPurchase(Activity activity) {
        final BillingManager billingManager = BillingManager.sInstance;
        String originPid = "f4vxcv45";
        // Use the second product when remote config selects the second flow
        String abVersion = FirebaseRemoteConfig.getInstance().getString("to_next_flow");
        // Only the exact value "SecondFlow" selects the second product; any other value keeps the
        // default product.
        if (!abVersion.equals("SecondFlow")) {
            originPid = "f4vxcv45";
        } else {
            originPid = "pandora476157";
        }
        final String productId = originPid;
        // Built once before launching, so the buy flow gets the channel and ID as they were at
        // this moment.
        String cpStr = buildReportJson();

        TaskFuture<List<Purchase>> resultTask = new TaskFuture<>();
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        TaskFuture skuDetailsTask = billingManager.querySkuDetails(productId);
        progressDialog.cancelListener = new BillingCancelListener(billingManager, skuDetailsTask);
        // Throws ClassCastException if the activity is not a FragmentActivity, before any listener
        // is attached.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        try {
            progressDialog.show(fragmentManager, "");
        } catch (Exception e) {
            // ignore
        }
        skuDetailsTask.addListener(new SkuDetailsErrorListener(billingManager, progressDialog));

        // Register the listener so that it only runs when the purchase fails
        TaskFuture.Listener<List<Purchase>> failureListener = new PurchasesErrorListener(billingManager);
        // resultTask was created a few lines above and nothing has completed it yet, so in
        // practice the listener goes into failureListeners.
        if (resultTask.hasError()) {
            resultTask.notifyListeners(Collections.singletonList(failureListener));
        } else {
            if (resultTask.startTime == 0L) {
                resultTask.startTime = System.currentTimeMillis();
            }
            boolean queued = false;
            synchronized (resultTask.lock) {
                if (!resultTask.done) {
                    resultTask.failureListeners.add(failureListener);
                    queued = true;
                }
            }
            if (!queued && resultTask.hasError()) {
                resultTask.notifyListeners(Collections.singletonList(failureListener));
            }
        }

        // SKU errors or cancellation go straight to resultTask; otherwise BuyFlowMapper's future
        // is chained into launchTask, whose result ListMapper turns into resultTask's purchase
        // list.
        TaskFuture.Transformer launchMapper = new BuyFlowMapper(billingManager, activity, cpStr);
        TaskFuture launchTask = new TaskFuture<>();
        skuDetailsTask.addListener(new ChainedTaskListener(skuDetailsTask, resultTask, launchMapper, launchTask));
        TaskFuture.Transformer purchaseMapper = new ListMapper(billingManager);
        launchTask.addListener(new TaskForwarder(launchTask, resultTask, purchaseMapper));

        // Any successful result marks the user subscribed, even an empty list; only a non-empty
        // list starts the SKU lookup for the first purchase's product.
        resultTask.addListener(new TaskFuture.Listener<List<Purchase>>() {
            @Override
            public void onComplete(TaskFuture<List<Purchase>> future) {
                if (future.isSuccessful()) {
                    if (future.isSuccessful() && future.result.size() != 0) {
                        Purchase purchase = future.result.get(0);
                        TaskFuture skuTask = BillingManager.sInstance.querySkuDetails(purchase.f());
                        TaskFuture.Listener skuListener = new SubscribeReporter(purchase);
                        // Register the listener so that it only runs when the query succeeds
                        if (skuTask.done) {
                            // A finished SKU query calls the reporter only if it neither failed
                            // nor was cancelled, matching the successListeners path below.
                            if (!skuTask.cancelled && !skuTask.hasError()) {
                                skuTask.notifyListeners(Collections.singletonList(skuListener));
                            }
                        } else {
                            if (skuTask.startTime == 0L) {
                                skuTask.startTime = System.currentTimeMillis();
                            }
                            boolean queued = false;
                            synchronized (skuTask.lock) {
                                if (!skuTask.done) {
                                    skuTask.successListeners.add(skuListener);
                                    queued = true;
                                }
                            }
                            if (!queued && !skuTask.cancelled && !skuTask.hasError()) {
                                skuTask.notifyListeners(Collections.singletonList(skuListener));
                            }
                        }
                    }
                    SubscriptionStatusManager.getInstance(AppApplication.appInstance.getApplicationContext())
                            .markSubscribed();
                }
            }
        });
        return resultTask;
    }
}
