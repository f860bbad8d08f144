/*
 * Robolectric tests of the subscription state kept by SubscriptionStatusManager and
 * SubscriptionManager, of the reminder dialog, of startPurchase, and of how a stored purchase
 * starts the app on the home. fresh reuses BillingManagerTest's idle set-up and drops the status
 * and activity-stack singletons, so no state or dialog carries over between tests; forget drops
 * the purchases afterwards. The status codes seen are 1 after a verified subscription or after
 * showReminderIfNeeded, and 6 after a query that finds the subscription expired. launch drives
 * startPurchase until the billing manager holds a pending payload.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProxyBillingActivity;
import com.yandex.metrica.YandexMetrica;

import app.billing.BillingManager;
import app.billing.SubscriptionManager;
import app.dialog.ReminderDialog;
import app.state.ActivityStack;
import app.state.SubscriptionStatusManager;
import app.task.TaskFuture;

import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.SplashActivity;

import d.b.a.a.s;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;
import java.util.List;

/** Subscription state (both SubscriptionManagers), the reminder, startPurchase, and a purchase's paid start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {
    @Before
    public void fresh() throws Exception {
        new BillingManagerTest().idle();
        SubscriptionStatusManager.instance = null;
        ActivityStack.instance = null;
    }

    @After
    public void forget() {
        Purchases.forget();
    }

    static int status() {
        return SubscriptionStatusManager.getSubscriptionStatus();
    }

    @Test
    public void aPurchaseStartsStraightIntoTheHomeWithItsBanner() throws Exception {
        Purchases.buy("f4vxcv45");
        // The screens come back in start order; the second one is the home, and its banner starts
        // with the first banner image.
        List<Activity> screens = AppStart.run();
        assertEquals(MainActivity.class, screens.get(1).getClass());
        assertEquals((Integer) R.mipmap.wallpaper_banner_img1, ((MainActivity) screens.get(1)).bannerAdapter.getData(0));
    }

    @Test
    public void subscribedThenExpiredShowsTheReminders() throws Exception {
        BillingManager billing = Purchases.buy("f4vxcv45");
        ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeScreen.get();
        AppStart.runLooper(300);
        assertEquals(1, status());
        // The verified purchase makes the status query resolve TRUE and sets status 1.
        assertEquals(Boolean.TRUE, BillingManagerTest.await(SubscriptionManager.getInstance().querySubscriptionStatus()).result);

        // the subscription is gone: the next query finds no verified purchase for the sku
        billing.purchasesByType.clear();
        // The purchase is added back with an empty signature string, which per the comment above
        // leaves no verified purchase for the SKU.
        BillingManager.addVerifiedPurchases(billing, "subs",
                List.of(new Purchase(Purchases.signed("f4vxcv45", true).b(), "")), billing.purchasesByType);
        TaskFuture<Boolean> expired = SubscriptionManager.getInstance().querySubscriptionStatus();
        AppStart.runLooper(300);
        ReminderDialog reminder = SubscriptionStatusManager.instance.reminderDialog;
        // The failed query resolves FALSE, sets status 6 and shows the first reminder text.
        assertTrue(expired.result == Boolean.FALSE && status() == 6 && reminder.isShowing());
        assertEquals(home.getString(R.string.reminding1), reminder.messageView.getText().toString());
        // The action button closes the reminder and opens Play's subscription page for this SKU
        // and package.
        reminder.actionButton.performClick();
        assertFalse(reminder.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=f4vxcv45&package=com.bririlin.wallpaper.pandora",
                store.getDataString());

        // The next check shows the second text with the action button hidden and returns the
        // status to 1; the top close dismisses it without starting anything.
        SubscriptionStatusManager.getInstance(home).showReminderIfNeeded();
        assertTrue(reminder.isShowing() && status() == 1);
        assertEquals(home.getString(R.string.reminding2), reminder.messageView.getText().toString());
        assertEquals(View.INVISIBLE, reminder.actionButton.getVisibility());
        reminder.findViewById(R.id.dlg_top_close).performClick();
        assertFalse(reminder.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // never over the splash
        Robolectric.buildActivity(SplashActivity.class).create();
        SubscriptionManager.getInstance().querySubscriptionStatus();
        AppStart.runLooper(300);
        assertEquals(6, status());
        SubscriptionStatusManager.getInstance(home).showReminderIfNeeded();
        assertTrue(!reminder.isShowing() && status() == 1);

        // the home is closed: the next reminder shows on the screen now in front
        homeScreen.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Status 6 is written straight to the "subscription-status" preference, so the check reads
        // it from there and builds the dialog on the new home.
        PreferenceManager.getDefaultSharedPreferences(next).edit().putInt("subscription-status", 6).commit();
        SubscriptionStatusManager.getInstance(next).showReminderIfNeeded();
        assertSame(next, SubscriptionStatusManager.instance.reminderDialog.context);
        assertTrue(SubscriptionStatusManager.instance.reminderDialog.isShowing());
    }

    /** Starts a purchase on the home screen; answers its task once the buy screen was launched. */
    static TaskFuture<List<Purchase>> launch(MainActivity home, BillingManager billing) throws Exception {
        TaskFuture<List<Purchase>> task = SubscriptionManager.getInstance().startPurchase(home);
        // Waits up to 50 × 100 ms = 5 s for the pending payload, then requires that the billing
        // library's proxy activity was started.
        for (int i = 0; i < 50 && billing.pendingPayload == null; i++) {
            AppStart.runLooper(100);
        }
        assertEquals(ProxyBillingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        return task;
    }

    @Test
    public void startPurchaseBuysTheFlowsSkuAndReportsTheSubscription() throws Exception {
        BillingManager billing = Purchases.ownBillingManager();
        // The service records each call, so the test can see which SKU startPurchase asked for:
        // f4vxcv45 under the default flow.
        BillingManagerTest.Service service = new BillingManagerTest.Service(billing);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("adChannel", "tiktok").commit();
        TaskFuture<List<Purchase>> bought = launch(home, billing);
        assertTrue(service.calls.contains("getBuyIntent subs f4vxcv45"));
        // The stored channel is sent as the purchase payload in JSON.
        assertEquals("{\"adChannel\":\"tiktok\"}", billing.pendingPayload);

        int metrica = YandexMetrica.getReportedEvents().size();
        // Answers as Play does with code 0 and the purchase. The task then resolves with it, one
        // SUBSCRIBE event is reported, Branch logs START_TRIAL and SUBSCRIBE with the purchase's
        // transaction id, and the status becomes 1.
        billing.i(new s(0, ""), List.of(Purchases.signed("f4vxcv45", false)));
        BillingManagerTest.await(bought);
        AppStart.runLooper(300);
        assertEquals("f4vxcv45", bought.result.get(0).f());
        assertEquals(List.of("SUBSCRIBE"), YandexMetrica.getReportedEvents().subList(metrica, metrica + 1));
        assertTrue(BillingManagerTest.logged("BranchSDK", "\"name\":\"START_TRIAL\",\"transaction_id\":\"GPA.test-f4vxcv45\""));
        assertTrue(BillingManagerTest.logged("BranchSDK", "\"name\":\"SUBSCRIBE\",\"transaction_id\":\"GPA.test-f4vxcv45\""));
        assertEquals(1, status());

        // the second flow buys the other sku; no stored channel reports "NULL"
        FirebaseRemoteConfig.getInstance().activatedConfigsCache.put(new ConfigContainer(new JSONObject("{\"to_next_flow\":\"SecondFlow\"}"), new Date(), null, null));
        PreferenceManager.getDefaultSharedPreferences(home).edit().clear().commit();
        launch(home, billing);
        assertTrue(service.calls.contains("getBuyIntent subs pandora476157"));
        assertEquals("{\"adChannel\":\"NULL\"}", billing.pendingPayload);
    }
}
