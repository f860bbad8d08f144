package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.yandex.metrica.YandexMetrica;

import app.billing.BillingManager;
import app.billing.LaunchBuyFlowRunnable;
import d.b.a.a.s;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Helpers of the guide, subscription and retrieve screen tests. */
class ScreenFlow {
    /** The analytics events reported since the given count. */
    static List<String> eventsSince(int count) {
        List<String> events = YandexMetrica.getReportedEvents();
        return events.subList(count, events.size());
    }

    static int eventCount() {
        return YandexMetrica.getReportedEvents().size();
    }

    /** Taps close three times: the page stays after two taps and finishes on the third. */
    static void closeThreeTimes(Activity page, View close) {
        close.performClick();
        close.performClick();
        assertFalse(page.isFinishing());
        close.performClick();
        assertTrue(page.isFinishing());
    }

    static void assertOpened(Activity from, Class<? extends Activity> to) {
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the activity that the given screen started last, with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * A purchase made through the screen's own buy flow. The test's own BillingManager holds the SKU's details as
     * Play's SKU query leaves them; the tap runs startPurchase until it queues LaunchBuyFlowRunnable, which would
     * show Play's buy screen (no billing service answers here). The test answers as Play does when that screen
     * returns OK: the launch's task becomes the pending purchaseCallback (the runnable's own step on code 0) and
     * the test's signed purchase comes in through the purchases-updated callback i(...).
     */
    static void buy(View subscribe, String sku) throws Exception {
        BillingManager manager = Purchases.ownBillingManager();
        manager.skuDetailsMap = new HashMap<>(Collections.singletonMap(sku,
                new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"$4.99\"}")));
        manager.skuDetailsTime = System.currentTimeMillis();
        subscribe.performClick();
        LaunchBuyFlowRunnable launch = null;
        for (int i = 0; i < 100; i++) {
            for (Runnable task : manager.taskQueue) {
                if (task instanceof LaunchBuyFlowRunnable) {
                    launch = (LaunchBuyFlowRunnable) task;
                }
            }
            if (launch != null) {
                break;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("the buy flow queues the launch of the buy screen", launch);
        manager.taskQueue.remove(launch);
        manager.purchaseCallback = launch.task;
        manager.pendingPayload = launch.accountId;
        manager.i(new s(0, ""), Collections.singletonList(Purchases.signed(sku, true)));
        AppStart.runLooper(500);
    }
}
