/*
 * Exercises BillingManager and SubscriptionManager in three setups: with no billing service on the
 * host, with purchases made by the Purchases helper, and with Service as the manager's
 * billingClient. The @Before waits until the app's own start-up subscription query has been logged
 * and the pool is idle, so that query cannot touch what a test sets up. Purchases.forget runs
 * before and after each test. await drives the main looper while pool threads answer in real time,
 * until a TaskFuture is done.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.billing.BillingException;
import app.billing.BillingManager;
import app.billing.PurchaseWrapper;
import app.billing.SubscriptionManager;
import app.task.TaskExecutor;
import app.task.TaskFuture;

import com.google.foundation.app.AppApplication;

import d.b.a.a.l;
import d.b.a.a.s;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BillingManager: unpaid on this machine, a test's own verified purchase, the caches and the result codes. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Waits at most 10 s for the start-up log line, then polls until no pool thread is running a
     * task.
     */
    @Before
    public void idle() throws Exception {
        // the app's start queries the subscription status on a pool thread: let it begin and finish first
        for (int i = 0; i < 1000 && !logged("PandoraWallpaper", "开始检查当前的订阅状态"); i++) {
            Thread.sleep(10);
        }
        while (TaskExecutor.getInstance().executor.getActiveCount() > 0) {
            Thread.sleep(5);
        }
        Purchases.forget();
    }

    @After
    public void forget() {
        Purchases.forget();
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the main looper until the task is done (background threads answer in real time). */
    static <T> TaskFuture<T> await(TaskFuture<T> task) throws InterruptedException {
        AppStart.runLooperUntil(task::isDone);
        return task;
    }

    /**
     * With the key the app ships and no billing service, the SKU query and the acknowledgement
     * both end in BillingException code -1. The status query answers false, and getPrice still
     * answers $199.99.
     */
    @Test
    public void unpaidWithTheShippedKey() throws Exception {
        SubscriptionManager subscriptions = SubscriptionManager.getInstance();
        BillingManager billing = BillingManager.sInstance;
        TaskFuture<SkuDetails> details = billing.querySkuDetails("f4vxcv45");
        // Both requests are started before the status query is awaited. The extra 300 ms of looper
        // time lets their failures arrive too.
        TaskFuture<Boolean> ack = billing.acknowledgePurchase(Purchases.signed("f4vxcv45", false), "{}");
        TaskFuture<Boolean> status = await(subscriptions.querySubscriptionStatus());
        AppStart.runLooper(300);

        assertTrue(logged("BillingClient", "Billing service unavailable on device."));
        assertEquals(-1, ((BillingException) details.error).code);
        assertEquals(-1, ((BillingException) ack.error).code);
        assertEquals(Boolean.FALSE, status.result);
        assertEquals("$199.99", billing.getPrice());
        // a purchase signed with any key but the publisher's does not verify against the shipped one
        billing.i(new s(0, ""), List.of(Purchases.signed("f4vxcv45", true)));
        // hasPurchases stays false, so the unverified purchase was not kept.
        assertFalse(subscriptions.hasPurchases());
    }

    /**
     * Feeds five purchase results, each with a fresh purchaseCallback, and checks the cache, the
     * refresh timer and each callback's outcome.
     */
    @Test
    public void purchaseUpdates() throws Exception {
        BillingManager billing = Purchases.ownBillingManager();
        Purchase bought = Purchases.signed("pandora476157", false);
        // forged takes one value from an f4vxcv45 purchase and one from bought; the asserts expect
        // it never to be cached.
        Purchase forged = new Purchase(Purchases.signed("f4vxcv45", false).b(), bought.e());
        long before = System.currentTimeMillis();
        // code 0 with purchases, with only unverified ones, with none; code 1; any other code
        Object[][] cases = {{0, List.of(forged, bought)}, {0, List.of(forged)}, {0, null}, {1, null}, {7, null}};
        List<TaskFuture<List<Purchase>>> tasks = new ArrayList<>();
        for (Object[] c : cases) {
            // Each case's callback is installed before its call, so tasks holds the futures in
            // case order.
            tasks.add(billing.purchaseCallback = new TaskFuture<>());
            billing.i(new s((Integer) c[0], "owned"), (List<Purchase>) c[1]);
        }
        AppStart.runLooper(500);
        // Only the verified purchase is cached, under its product id; no f4vxcv45 entry is kept.
        assertEquals(List.of(bought), billing.purchasesByType.get("pandora476157"));
        assertNull(billing.purchasesByType.get("f4vxcv45"));
        // The cache is stamped to expire at least 900000 ms after the test began, and refreshTask
        // is waiting on the main handler.
        assertTrue(billing.cacheExpireTime >= before + 900000L);
        assertTrue(TaskExecutor.getInstance().mainHandler.hasCallbacks(billing.refreshTask));
        // The first callback gets bought alone, wrapped in a PurchaseWrapper that still equals it.
        Purchase returned = tasks.get(0).result.get(0);
        assertTrue(returned instanceof PurchaseWrapper && returned.equals(bought) && tasks.get(0).result.size() == 1);
        // With no service, acknowledging bought fails. The failure is logged with code -1, and the
        // update itself still succeeds.
        assertTrue(logged("PandoraWallpaper", "订单 GPA.test-pandora476157 确认失败。code = -1"));
        // Code 0 with only unverified purchases and code 0 with none both end in error code 6.
        // Code 1 cancels the callback. Code 7 is passed through as the error's code.
        assertEquals(6, ((BillingException) tasks.get(1).error).code);
        assertEquals(6, ((BillingException) tasks.get(2).error).code);
        assertTrue(tasks.get(3).isCancelled());
        assertEquals(7, ((BillingException) tasks.get(4).error).code);
        assertTrue(SubscriptionManager.getInstance().hasPurchases());
    }

    /**
     * getPurchases(false) answers the cached map object itself, while getPurchases(true) queries
     * again and replaces the cache. With SKU details marked fresh, querySkuDetails answers from
     * the map without calling the client. A missing sku makes the client ask for subs, then for
     * inapp, and the map is replaced by what came back.
     */
    @Test
    public void purchasesAndSkuDetailsCaches() throws Exception {
        BillingManager billing = Purchases.buy("f4vxcv45");
        Map<String, List<Purchase>> cached = billing.purchasesByType;
        TaskFuture<Map<String, List<Purchase>>> fromCache = billing.getPurchases(false);
        TaskFuture<Map<String, List<Purchase>>> forced = await(billing.getPurchases(true));
        assertSame(cached, fromCache.result);
        // the forced query reaches no billing service: the cache is replaced by what it found (nothing)
        assertTrue(forced.isSuccessful());
        assertTrue(billing.purchasesByType.isEmpty());

        // Constructing Service installs it as this manager's billingClient.
        Service service = new Service(billing);
        Map<String, SkuDetails> skus = new HashMap<>();
        skus.put("f4vxcv45", new SkuDetails("{\"productId\":\"f4vxcv45\",\"price\":\"$9.99\"}"));
        billing.skuDetailsMap = skus;
        // A current timestamp makes the stored details count as fresh, so the next query is served
        // from skuDetailsMap.
        billing.skuDetailsTime = System.currentTimeMillis();
        assertSame(skus.get("f4vxcv45"), billing.querySkuDetails("f4vxcv45").result);
        assertEquals("$9.99", billing.getPrice());
        assertTrue(service.calls.isEmpty());
        TaskFuture<SkuDetails> miss = await(billing.querySkuDetails("pandora476157"));
        assertEquals(List.of("getSkuDetails subs [pandora476157]", "getSkuDetails inapp [pandora476157]"), service.calls);
        // The price comes from the subs reply, the only one that lists details.
        assertEquals("$4.99", miss.result.b.optString("price"));
        assertEquals(Collections.singleton("pandora476157"), billing.skuDetailsMap.keySet());
    }

    /** The test's own billing service: a connected client that answers SKU details per type and a buy intent. */
    static class Service extends l {
        /**
         * Each request as "method type skus", in call order, for the asserts.
         */
        final List<String> calls = new ArrayList<>();

        Service(BillingManager manager) {
            super(AppApplication.appInstance, 0, 0, true, manager);
            a = 2;
            j = true;
            manager.billingClient = this;
        }

        @Override
        public Bundle h(String method, Bundle args) {
            String type = args.getString("type");
            ArrayList<String> skus = args.getStringArrayList("ITEM_ID_LIST");
            // A request with no "sku" string records its ITEM_ID_LIST instead, for example
            // "getSkuDetails subs [pandora476157]".
            calls.add(method + " " + type + " " + args.getString("sku", String.valueOf(skus)));
            // the skus are subscriptions: only the subs query finds their details
            ArrayList<String> details = new ArrayList<>();
            // Any type but subs, or a null list, gives an empty DETAILS_LIST.
            for (String sku : "subs".equals(type) && skus != null ? skus : Collections.<String>emptyList()) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"$4.99\"}");
            }
            Bundle reply = new Bundle();
            reply.putStringArrayList("DETAILS_LIST", details);
            // Whatever the method, every reply carries all three keys: the details, an empty
            // purchase data list and an immutable buy intent.
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(e, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }
    }
}
