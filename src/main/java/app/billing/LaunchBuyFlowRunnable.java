/*
 * Builds and launches a purchase flow for one SkuDetails through the l billing client, then
 * settles the caller's TaskFuture from the outcome. run() fills an r parameter object and walks a
 * chain of checks on the client's flags and the SKU's b data. If the checks pass, it asks the
 * client, via e, for a buy-intent Bundle and waits up to 5000 ms. A zero response code starts
 * ProxyBillingActivity with the bundle's BUY_INTENT, and every failure path passes its s result to
 * billingClient.d. Finally the code of that s result decides whether the task is parked on the
 * BillingManager, cancelled or failed.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import d.b.a.a.l;
import d.b.a.a.m;
import d.b.a.a.n;
import d.b.a.a.o;
import d.b.a.a.r;
import d.b.a.a.s;
import d.b.a.a.t;
import d.b.a.b.a_2;

import app.task.TaskFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LaunchBuyFlowRunnable implements Runnable {
    public final BillingManager billingManager;
    public final SkuDetails details;
    public final Activity activity;
    public final TaskFuture task;
    public final String accountId;

    public LaunchBuyFlowRunnable(BillingManager billingManager, SkuDetails details, Activity activity, TaskFuture task, String accountId) {
        this.billingManager = billingManager;
        this.details = details;
        this.activity = activity;
        this.task = task;
        this.accountId = accountId;
    }
    @Override
    public void run() {
        SkuDetails skuDetails = this.details;
        // Only a is set from the SKU; b, c, d, e and f stay null, false or 0, and the later checks
        // read them as such.
        r params = new r();
            params.a = skuDetails;
            params.b = null;
            params.c = null;
            params.d = false;
            params.e = 0;
            params.f = null;

        // Every branch below assigns result, so it is non-null when its code is read at the end.
        s result = null;
        l billingClient = (l) this.billingManager.billingClient;
        Activity activity = this.activity;
        // When billingClient.a() is false nothing else is checked: t.n is reported and becomes the
        // result.
        if (!billingClient.a()) {
            result = t.n;
            billingClient.d(result);
        } else {
            SkuDetails skuDetails1 = params.a;
            // sku and skuType are null only when params.a is null; otherwise they hold what
            // optString returns for "productId" and "type".
            String skuType = skuDetails1 == null ? null : skuDetails1.b.optString("type");
            SkuDetails skuDetails2 = params.a;
            String sku = skuDetails2 == null ? null : skuDetails2.b.optString("productId");
            SkuDetails skuDetails3 = params.a;
            boolean hasRewardToken = skuDetails3 != null && skuDetails3.b.has("rewardToken");
            // Checks run in order and the first failure wins: null SKU, null type, subs without j,
            // replacement SKUs without k, then extra parameters or a reward token without l_2.
            if (sku == null) {
                a_2.g("BillingClient", "Please fix the input params. SKU can't be null.");
                result = t.k;
                billingClient.d(result);
            } else if (skuType == null) {
                a_2.g("BillingClient", "Please fix the input params. SkuType can't be null.");
                result = t.l;
                billingClient.d(result);
            } else if (skuType.equals("subs") && !billingClient.j) {
                a_2.g("BillingClient", "Current client doesn't support subscriptions.");
                result = t.p;
                billingClient.d(result);
            } else {
                boolean subscriptionUpdate = params.b != null;
                if (subscriptionUpdate && !billingClient.k) {
                    a_2.g("BillingClient", "Current client doesn't support subscriptions update.");
                    result = t.q;
                    billingClient.d(result);
                } else {
                    // ok is true when any extra purchase parameter is set (d true, c or f
                    // non-null, or e nonzero); these, like a reward token, are allowed only when
                    // l_2 is true.
                    boolean ok = (params.d || params.c != null || params.f != null || params.e != 0);
                    if (ok && !billingClient.l_2) {
                        a_2.g("BillingClient", "Current client doesn't support extra params for buy intent.");
                        result = t.g;
                        billingClient.d(result);
                    } else if (hasRewardToken && !billingClient.l_2) {
                        a_2.g("BillingClient", "Current client doesn't support extra params for buy intent.");
                        result = t.g;
                        billingClient.d(result);
                    } else {
                        a_2.f("BillingClient", "Constructing buy intent for " + sku + ", item type: " + skuType);
                        final Future future;
                        // With l_2 the request carries the extras Bundle built below; without it
                        // the call goes through n when replacing SKUs, or through o otherwise, and
                        // neither takes extras.
                        if (billingClient.l_2) {
                            boolean enableVr = billingClient.n;
                            boolean enablePendingPurchases = billingClient.p;
                            String playBillingLibraryVersion = billingClient.b;
                            // Each optional key is added only when its source is non-empty,
                            // nonzero or true, so absent values are left out of the bundle rather
                            // than sent as defaults.
                            Bundle extraParams = new Bundle();
                            extraParams.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                            final int prorationMode = params.e;
                            if (prorationMode != 0) {
                                extraParams.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(params.c)) {
                                extraParams.putString("accountId", params.c);
                            }
                            if (params.d) {
                                extraParams.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(params.b)) {
                                ArrayList oldSkusList = new ArrayList(Arrays.asList(params.b));
                                extraParams.putStringArrayList("skusToReplace", oldSkusList);
                            }
                            if (!TextUtils.isEmpty(params.f)) {
                                extraParams.putString("developerId", params.f);
                            }
                            if (enableVr && enablePendingPurchases) {
                                extraParams.putBoolean("enablePendingPurchases", true);
                            }
                            // details is the field, the same object as params.a; its
                            // skuDetailsToken is forwarded only when non-empty.
                            if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                extraParams.putString("skuDetailsToken", details.b.optString("skuDetailsToken"));
                            }
                            // childDirected and underAgeOfConsent are sent only together with a
                            // reward token, and each only when it is nonzero.
                            if (hasRewardToken) {
                                extraParams.putString("rewardToken", details.b.optString("rewardToken"));
                                if (billingClient.f != 0) {
                                    extraParams.putInt("childDirected", billingClient.f);
                                }
                                if (billingClient.g != 0) {
                                    extraParams.putInt("underAgeOfConsent", billingClient.g);
                                }
                            }

                            // Worked trace: n true gives 9 whatever d is; n false with d true
                            // gives 7; both false gives 6, which is the value for the params built
                            // above unless n is set.
                            int apiVersion = billingClient.n ? 9 : params.d ? 7 : 6;
                            future = billingClient.e(new m(billingClient, apiVersion, sku, skuType, extraParams), 5000L, null);
                        } else if (subscriptionUpdate) {
                            future = billingClient.e(new n(billingClient, params, sku), 5000L, null);
                        } else {
                            future = billingClient.e(new o(billingClient, sku, skuType), 5000L, null);
                        }
                        // The TimeoutException/CancellationException catch has to come before the
                        // general Exception catch; in the reverse order Java rejects the specific
                        // one as unreachable.
                        try {
                            // get blocks this thread for up to 5000 ms; a timeout or cancellation
                            // maps to t.o, and any other exception maps to t.n.
                            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            // The two a_2 results are taken as the response code and the message;
                            // a nonzero code is copied with the message into a new s built from
                            // s.a() and reported through d.
                            int responseCode = a_2.e(buyIntentBundle, "BillingClient");
                            String responseMessage = a_2.d(buyIntentBundle, "BillingClient");
                            if (responseCode != 0) {
                                a_2.g("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                s.b_2 newBuilder = s.a();
                                newBuilder.a = responseCode;
                                newBuilder.b = responseMessage;
                                result = newBuilder.a();
                                billingClient.d(result);
                            } else {
                                // On success the PendingIntent under BUY_INTENT goes to
                                // ProxyBillingActivity with billingClient.r as result_receiver; d
                                // is not called on this path, and result becomes t.m.
                                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                intent.putExtra("result_receiver", billingClient.r);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                activity.startActivity(intent);
                                result = t.m;
                            }
                        } catch (TimeoutException | CancellationException e) {
                            a_2.g("BillingClient", "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                            result = t.o;
                            billingClient.d(result);
                        } catch (Exception e) {
                            a_2.g("BillingClient", "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect");
                            result = t.n;
                            billingClient.d(result);
                        }
                    }
                }
            }
        }

        // Code 0 stores the task and accountId on the manager and leaves the task unsettled here;
        // code 1 cancels it; any other code fails it with a BillingException holding the code and
        // result.b.
        int responseCode = result.a;
        if (responseCode == 0) {
            // Both fields are overwritten, so a second flow that reaches this point before the
            // first is settled replaces the earlier task and account id.
            this.billingManager.purchaseCallback = this.task;
            this.billingManager.pendingPayload = this.accountId;
        } else if (1 == responseCode) {
            // user canceled
            this.task.cancelTask();
        } else this.task.setError(new BillingException(responseCode, result.b));
    }
}
