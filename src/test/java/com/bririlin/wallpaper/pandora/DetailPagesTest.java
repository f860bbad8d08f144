/*
 * Drives DetailActivity, the wallpaper pager, under Robolectric. It covers opening from the home
 * screen or by file name, moving by swipe, type tab and thumbnail, the interstitial and
 * subscription cadence, and unlocking a secret wallpaper through the watch button. Only one
 * DetailActivity is kept live, in shown. open closes the previous one before building the next,
 * and tearDown closes it and calls Purchases.forget. Each page change is followed by looper time,
 * so the tabs, the thumbnail strip and the counters catch up before assertPage compares them with
 * WallpaperCatalog.wallpapers.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bririlin.wallpaper.pandora.activity.DetailActivity;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.WallpaperCatalog;

/** The wallpaper pages (DetailActivity): pager, type tabs, thumbnails, interstitials and the secret area. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailPagesTest {
    /**
     * The single live controller, or null once closed.
     */
    static ActivityController<DetailActivity> shown;

    /** Opens the pages with the home screen's intent. The pages' fragments are the catalogue's static ones, so
     *  the screen shown before is closed first, as going home does. */
    static DetailActivity open(Intent intent) throws Exception {
        close();
        // Fresco is reset Java-only before each build, so the screen's drawees can load on the
        // host.
        AppStart.useFrescoJavaOnly(RuntimeEnvironment.getApplication());
        shown = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // 1500 ms of app time lets the pager and its first page settle before the screen is used.
        AppStart.runLooper(1500);
        return shown.get();
    }

    static DetailActivity open(String fileName) throws Exception {
        // The position is the file's index in the catalogue, so the pager opens on that wallpaper.
        return open(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("position", WallpaperCatalog.indexOfFileName(fileName)));
    }

    static void close() {
        if (shown != null) {
            // The full pause, stop, destroy order lets the screen run its teardown. The secret
            // test relies on a closed screen no longer reacting.
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    @After
    public void tearDown() {
        close();
        Purchases.forget();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void turnTo(DetailActivity detail, int page) throws Exception {
        detail.viewPager.setCurrentItem(page);
        AppStart.runLooper(500);
    }

    /**
     * A page counts as shown only when the pager item, the current wallpaper, the selected
     * thumbnail and the selected type tab all agree.
     */
    static void assertPage(DetailActivity detail, int page) {
        assertEquals(page, detail.viewPager.getCurrentItem());
        assertEquals(WallpaperCatalog.wallpapers.get(page), detail.currentWallpaperData);
        assertEquals(page, detail.thumbnailAdapter.selectedPosition);
        assertEquals(WallpaperCatalog.wallpapers.get(page).wallpaperType, detail.typeAdapter.selectedType);
    }

    /**
     * Scrolls first because the recycler binds holders only near visible positions; without the
     * scroll, the holder lookup could return null.
     */
    static View thumb(DetailActivity detail, int page) throws Exception {
        detail.thumbnailRecyclerView.scrollToPosition(page);
        AppStart.runLooper(200);
        return detail.thumbnailRecyclerView.findViewHolderForAdapterPosition(page).itemView;
    }

    static String thumbImage(DetailActivity detail, int page) throws Exception {
        // The controller's string is searched for the image path it was given.
        return ((SimpleDraweeView) thumb(detail, page).findViewById(R.id.thumbnailImage)).getController().toString();
    }

    /**
     * Tapping the live tab opens the pages at page 17, and a swipe back lands on page 16 with tab
     * 1 selected. Tapping tab 3 jumps to page 25, and a thumbnail tap jumps to that thumbnail's
     * page. Back leaves the screen open; the home button finishes it.
     */
    @Test
    public void pagesFollowTheTabsAndThumbnails() throws Exception {
        MainActivity main = HomeScreenTest.openHome();
        main.liveTab.performClick();
        DetailActivity detail = open(shadowOf(main).getNextStartedActivity());
        // The pager holds every catalogue wallpaper, not just the live type's.
        assertEquals(WallpaperCatalog.loadWallpapers().size(), detail.pagerAdapter.getItemCount());
        assertPage(detail, 17);
        // A swipe back to the last Anime wallpaper: the tab row and the strip follow.
        detail.viewPager.beginFakeDrag();
        detail.viewPager.fakeDragBy(detail.viewPager.getWidth() * 0.6f);
        detail.viewPager.endFakeDrag();
        AppStart.runLooper(1000);
        assertPage(detail, 16);
        // Only tab 1 is emphasized, with size factor 1.6 and white; the other four keep factor 1
        // and color 0x7FFFFFFF.
        for (int tab = 0; tab < 5; tab++) {
            TextView label = detail.typeRecyclerView.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.typeName);
            Spanned text = (Spanned) label.getText();
            assertEquals(tab == 1 ? 1.6f : 1f, text.getSpans(0, text.length(), RelativeSizeSpan.class)[0].getSizeChange(), 0);
            assertEquals(tab == 1 ? Color.WHITE : 0x7FFFFFFF, label.getCurrentTextColor());
        }

        detail.typeRecyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppStart.runLooper(500);
        assertPage(detail, 25);
        thumb(detail, 36).performClick();
        AppStart.runLooper(500);
        assertPage(detail, 36);
        // A locked secret wallpaper's thumbnail is the locked placeholder; the others show their own image.
        assertTrue(thumbImage(detail, 40).contains("pandora/2131623963"));
        assertTrue(thumbImage(detail, 39).contains("pandora/" + WallpaperCatalog.wallpapers.get(39).thumbnailResId));

        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        detail.toHomeButton.performClick();
        assertTrue(detail.isFinishing());
    }

    /**
     * Each of 15 page changes adds one to clickCount. Interstitials show on changes 3, 6, 9 and
     * 12, at most 4, which min(change / 3, 4) counts; for example, change 8 gives 2. Change 15
     * starts the subscription screen instead, and no earlier change starts any activity.
     */
    @Test
    public void everyThirdPageChangeShowsAnInterstitialThenTheSubscription() throws Exception {
        DetailActivity detail = open("image_nature_01_vip.jpg");
        int first = detail.viewPager.getCurrentItem();
        for (int change = 1; change <= 15; change++) {
            turnTo(detail, first + change);
            assertEquals(change, detail.clickCount);
            assertEquals(Math.min(change / 3, 4), detail.interstitialShownCount);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // that change started.
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(change == 15 ? SubscribeSecondLevelActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }

    /**
     * After Purchases.buy, three page changes, which would otherwise bring the first interstitial,
     * show none.
     */
    @Test
    public void withAPurchaseNoInterstitialShows() throws Exception {
        Purchases.buy("f4vxcv45");
        DetailActivity detail = open("image_nature_01_vip.jpg");
        for (int change = 1; change <= 3; change++) {
            turnTo(detail, detail.viewPager.getCurrentItem() + 1);
        }
        assertEquals(0, detail.interstitialShownCount);
    }

    /** How often the player has been asked to load the file (its own log line). */
    static int loads(String fileName) {
        return (int) ShadowLog.getLogsForTag(Logger.TAG).stream()
                .filter(item -> item.msg.startsWith("图片：filePath") && item.msg.contains(fileName)).count();
    }

    /**
     * A screen showing another secret is opened and then replaced by the pages reached from home
     * hot cell 2, where the secret area is visible. Watching hides the area, loads the file once
     * more and stores true under its name in SecretAd, for that name only. Reopened, the wallpaper
     * loads with no secret area, and the home cell now shows its vip tag.
     */
    @Test
    public void watchingTheRewardedAdUnlocksASecretWallpaperForGood() throws Exception {
        String secret = "image_new_04_secret.jpg";
        open("image_new_08_secret.jpg");
        MainActivity main = HomeScreenTest.openHome();
        HomeScreenTest.cell(main, 2).hotImage.performClick();
        // This open closes the earlier secret screen, whose wallpaper must stay locked after the
        // watch.
        DetailActivity detail = open(shadowOf(main).getNextStartedActivity());
        AppStart.writePng(detail, new File("target/screens/detail-secret.png"));
        assertEquals(View.VISIBLE, detail.secretArea.getVisibility());
        int loads = loads(secret);

        detail.toWatchButton.performClick();
        AppStart.runLooper(500);
        assertEquals(View.GONE, detail.secretArea.getVisibility());
        assertEquals(loads + 1, loads(secret));
        assertTrue(prefs("SecretAd").getBoolean(secret, false));
        // Only the watched one: the closed screen that showed another secret no longer listens.
        assertFalse(prefs("SecretAd").getBoolean("image_new_08_secret.jpg", false));

        // The unlock holds on a newly built screen, read back from the stored preference.
        detail = open(secret);
        assertEquals(View.GONE, detail.secretArea.getVisibility());
        assertTrue(detail.currentWallpaper.loaded);
        main = HomeScreenTest.openHome();
        assertEquals(View.VISIBLE, HomeScreenTest.cell(main, 2).vipTag.getVisibility());
    }
}
