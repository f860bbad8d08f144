/*
 * Robolectric tests of the subscription pages: the first one reached through the guides, the
 * second one opened with a plain intent, and the wallpaper detail page. They check price text, the
 * delayed close button, the three-tap close, the video each plays, the analytics events, a billing
 * failure, and a purchase through ScreenFlow.buy that finishes the page. fromGuides walks both
 * guide screens, so the page gets its guide position and reports events under that position's
 * name. Before each test Fresco is set to Java-only, and after each test purchases are forgotten.
 */
package com.bririlin.wallpaper.pandora;

import static com.bririlin.wallpaper.pandora.ScreenFlow.eventCount;
import static com.bririlin.wallpaper.pandora.ScreenFlow.eventsSince;
import static com.bririlin.wallpaper.pandora.ScreenFlow.assertOpened;
import static com.bririlin.wallpaper.pandora.ScreenFlow.closeThreeTimes;
import static com.bririlin.wallpaper.pandora.ScreenFlow.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.bririlin.wallpaper.pandora.activity.GuideFirstLevelActivity;
import com.bririlin.wallpaper.pandora.activity.GuideSecondLevelActivity;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeFirstLevelActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;
import com.bririlin.wallpaper.pandora.activity.WallpaperDetailActivity;

import app.billing.BillingManager;
import app.dialog.ProgressDialogFragment;
import app.wallpaper.callback.ui.SubscribeSecondVideoListener;
import app.wallpaper.callback.ui.WallpaperDetailVideoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SubscribeScreensTest {
    /**
     * Prefix of android.resource URIs; a raw video's expected path is this prefix followed by the
     * resource id.
     */
    static final String RES = "android.resource://com.bririlin.wallpaper.pandora/";

    @Before
    public void javaOnlyFresco() {
        AppStart.useFrescoJavaOnly(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaid() {
        Purchases.forget();
    }

    /** The first subscription page as the guides open it, at the given guide position (1-3). */
    static SubscribeFirstLevelActivity fromGuides(int position) {
        // The position picks the left, middle or right wallpaper on the first guide. The event
        // names then follow it: position 1 reports SUBSCRIBE1_*, 2 reports SUBSCRIBE2_* and 3
        // reports SUBSCRIBE3_*.
        GuideFirstLevelActivity first = Robolectric.buildActivity(GuideFirstLevelActivity.class).setup().get();
        (position == 1 ? first.leftWallpaperView : position == 2 ? first.middleWallpaperView : first.rightWallpaperView).performClick();
        GuideSecondLevelActivity second = follow(first, GuideSecondLevelActivity.class);
        second.middleWallpaper.performClick();
        return follow(second, SubscribeFirstLevelActivity.class);
    }

    @Test
    public void firstSubscriptionReportsShowsTheCloseButtonAndLeavesOnTheThirdClose() throws Exception {
        int events = eventCount();
        SubscribeFirstLevelActivity page = fromGuides(2);
        assertEquals(page.getString(R.string.subscribe_first_level_price_info), page.priceText.getText().toString());
        // The close button is still invisible at 1900 ms and visible by 2100 ms, so it appears at
        // about two seconds.
        AppStart.runLooper(1900);
        assertEquals(View.INVISIBLE, page.closeButton.getVisibility());
        AppStart.runLooper(200);
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());
        closeThreeTimes(page, page.closeButton);
        assertOpened(page, MainActivity.class);
        // The two guide views come first, then the page's view and one SUBSCRIBE2_CLOSE for each
        // of the three taps.
        assertEquals(Arrays.asList("GUIDE1_VIEW", "GUIDE2_VIEW", "SUBSCRIBE2_VIEW", "SUBSCRIBE2_CLOSE", "SUBSCRIBE2_CLOSE",
                "SUBSCRIBE2_CLOSE"), eventsSince(events));

        page = fromGuides(3);
        // Counted after fromGuides, so the guide views are left out; containsAll allows other
        // events around the click and the success.
        events = eventCount();
        ScreenFlow.buy(page.subscribeBtnGif, "f4vxcv45");
        assertTrue(eventsSince(events).containsAll(Arrays.asList("SUBSCRIBE3_SUBCLICK", "SUBSCRIBE3_SUCCESS")));
        assertTrue(page.isFinishing());
        assertOpened(page, MainActivity.class);
    }

    @Test
    public void firstSubscriptionReportsNothingWithoutAGuidePosition() throws Exception {
        int events = eventCount();
        // Built without the guides' intent the page has no position, and neither the close nor the
        // subscribe tap reports any event.
        SubscribeFirstLevelActivity page = Robolectric.buildActivity(SubscribeFirstLevelActivity.class).setup().get();
        page.closeButton.performClick();
        page.subscribeBtnGif.performClick();
        AppStart.runLooper(500);
        assertEquals(Collections.emptyList(), eventsSince(events));
    }

    @Test
    public void unpaidPurchaseShowsProgressThenTheBillingErrorAndTheScreenStays() throws Exception {
        SubscribeFirstLevelActivity page = fromGuides(1);
        FragmentManager fragments = page.getSupportFragmentManager();
        int events = eventCount();
        // The tap shows a progress dialog tagged "" and queues a SKU query first.
        page.subscribeBtnGif.performClick();
        fragments.executePendingTransactions();
        assertTrue(((ProgressDialogFragment) fragments.findFragmentByTag("")).getDialog().isShowing());
        assertTrue(BillingManager.sInstance.taskQueue.peek() instanceof BillingManager.SkuQueryTask);

        // With no billing service answering, the SKU query fails within 500 ms: the dialog goes,
        // the disconnected toast shows, no purchase callback is left pending, only the click is
        // reported, and the page stays open.
        AppStart.runLooper(500);
        assertNull(fragments.findFragmentByTag(""));
        assertEquals("Billing service is disconnected.", ShadowToast.getTextOfLatestToast());
        assertNull(BillingManager.sInstance.purchaseCallback);
        assertEquals(Collections.singletonList("SUBSCRIBE1_SUBCLICK"), eventsSince(events));
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // A second tap shows the progress dialog again, so the button still works after the
        // failure.
        page.subscribeBtnGif.performClick();
        fragments.executePendingTransactions();
        assertTrue(fragments.findFragmentByTag("") instanceof ProgressDialogFragment);
    }

    @Test
    public void secondSubscriptionPlaysPopVideoClosesOnTheThirdAndFinishesOnPurchase() throws Exception {
        // DetailActivity's download button and the home banner open it with this plain component intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeSecondLevelActivity.class);
        int events = eventCount();
        // Built from the plain component intent, the page plays pop_video with its own prepared
        // listener and shows the close button only after about two seconds.
        SubscribeSecondLevelActivity page = Robolectric.buildActivity(SubscribeSecondLevelActivity.class, intent).setup().get();
        assertEquals(RES + R.raw.pop_video, shadowOf(page.videoView).getVideoPath());
        assertTrue(shadowOf(page.videoView).getOnPreparedListener() instanceof SubscribeSecondVideoListener);
        assertEquals(View.GONE, page.closeButton.getVisibility());
        AppStart.runLooper(2100);
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());
        closeThreeTimes(page, page.closeButton);

        // A fresh page for the purchase, so the events run across both pages: view, three closes,
        // view, click, success. Only the first seven are compared because more may follow.
        page = Robolectric.buildActivity(SubscribeSecondLevelActivity.class, intent).setup().get();
        ScreenFlow.buy(page.subscribeBtnGif, "f4vxcv45");
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("A-SUBSCRIBE4_VIEW", "A-SUBSCRIBE4_CLOSE", "A-SUBSCRIBE4_CLOSE", "A-SUBSCRIBE4_CLOSE",
                "A-SUBSCRIBE4_VIEW", "A-SUBSCRIBE4_SUBCLICK", "A-SUBSCRIBE4_SUCCESS"), eventsSince(events).subList(0, 7));
    }

    @Test
    public void wallpaperDetailPlaysTheDefaultVideoClosesOnTheThirdAndFinishesOnPurchase() throws Exception {
        int events = eventCount();
        // The detail page plays the default video, shows the same price string as the first
        // subscription page, and loads the subscribe button's GIF from the assets.
        WallpaperDetailActivity page = Robolectric.buildActivity(WallpaperDetailActivity.class).setup().get();
        assertEquals(RES + R.raw.wallpaper_video_default, shadowOf(page.videoView).getVideoPath());
        assertTrue(shadowOf(page.videoView).getOnPreparedListener() instanceof WallpaperDetailVideoListener);
        assertEquals(page.getString(R.string.subscribe_first_level_price_info), page.priceText.getText().toString());
        assertTrue(page.subscribeButton.getController().toString().contains("asset://android_asset/subscribe_button.gif"));
        AppStart.runLooper(2100);
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());
        closeThreeTimes(page, page.closeButton);

        page = Robolectric.buildActivity(WallpaperDetailActivity.class).setup().get();
        ScreenFlow.buy(page.subscribeButton, "f4vxcv45");
        assertTrue(page.isFinishing());
        // The same sequence as the second subscription page, without the A- prefix.
        assertEquals(Arrays.asList("SUBSCRIBE4_VIEW", "SUBSCRIBE4_CLOSE", "SUBSCRIBE4_CLOSE", "SUBSCRIBE4_CLOSE",
                "SUBSCRIBE4_VIEW", "SUBSCRIBE4_SUBCLICK", "SUBSCRIBE4_SUCCESS"), eventsSince(events).subList(0, 7));
    }
}
