/*
 * Opens the home screen and checks its banner, its hot grid, its tabs and its icons by tapping
 * them and reading the activity each tap started. The tall screen qualifier lets all fifteen grid
 * cells be laid out, so that a view holder exists for every position asked for. Purchases.buy
 * publishes a paid BillingManager before the home opens. tearDown forgets the billing singletons,
 * so each test starts unpaid.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririlin.wallpaper.pandora.activity.DetailActivity;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;
import com.youth.banner.indicator.CircleIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.wallpaper.adapter.HotWallpaperAdapter;
import app.wallpaper.adapter.TopBannerAdapter;
import app.wallpaper.catalog.WallpaperCatalog;

/** The home screen (MainActivity): banner, hot grid, tabs and icons, tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class HomeScreenTest {
    @After
    public void tearDown() {
        // Without this, a purchase from one test would leave the next test's home unlocked.
        Purchases.forget();
    }

    /**
     * Fresco is set up before the activity is built, and 500 ms of looper time let the first
     * layout and its posted work finish.
     */
    static MainActivity openHome() throws Exception {
        AppStart.useFrescoJavaOnly(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.runLooper(500);
        return main;
    }

    /** Waits for the banner's loop to show the slide (at most 3.5 s), then taps it; answers what it started. */
    static Intent tapSlide(MainActivity main, int image) throws Exception {
        // Child 0 of the ViewPager2 is its RecyclerView, which holds the view holders of the
        // banner's pages.
        RecyclerView pages = (RecyclerView) main.banner.getViewPager2().getChildAt(0);
        TopBannerAdapter.BannerViewHolder slide = null;
        // The loop polls in 100 ms steps, up to 36 times, and stops once the current page shows
        // the wanted image; the assert after it reports a slide that never came round.
        for (int t = 0; t <= 3500 && (slide == null || slide.imageId != image); t += 100) {
            AppStart.runLooper(100);
            slide = (TopBannerAdapter.BannerViewHolder) pages.findViewHolderForAdapterPosition(main.banner.getCurrentItem());
        }
        assertEquals(image, (int) slide.imageId);
        slide.bannerImage.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns null for a position that hasn't been laid out; callers dereference the result
     * directly.
     */
    static HotWallpaperAdapter.HotViewHolder cell(MainActivity main, int i) {
        return (HotWallpaperAdapter.HotViewHolder) main.hotWallpaperList.findViewHolderForAdapterPosition(i);
    }

    /**
     * Fails unless the intent opens DetailActivity; otherwise returns the "position" extra, or -1
     * when that extra is missing.
     */
    static int opened(Intent intent) {
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("position", -1);
    }

    @Test
    public void unpaidHomeLoopsTheBannerShowsTheGridAndOpensEachPage() throws Exception {
        // Unlocked by a watched ad before this visit: only this secret item shows as unlocked.
        DetailPagesTest.prefs("SecretAd").edit().putBoolean("image_new_04_secret.jpg", true).commit();
        MainActivity main = openHome();
        AppStart.writePng(main, new File("target/screens/home-unpaid.png"));

        // The banner holds three real slides; the first tap here leads to the subscription screen,
        // not to a wallpaper.
        assertEquals(3, main.banner.getRealCount());
        assertTrue(main.banner.getIndicator() instanceof CircleIndicator);
        assertEquals(SubscribeSecondLevelActivity.class.getName(),
                tapSlide(main, R.mipmap.home_banner_3day).getComponent().getClassName());
        assertEquals(WallpaperCatalog.indexOfFileName("image_nature_01_vip.jpg"),
                opened(tapSlide(main, R.mipmap.wallpaper_banner_img2)));
        // Time is measured from the moment the second slide is shown until the third is found, so
        // the loop interval must come out at 3000 ms, give or take 150 ms.
        long shown = SystemClock.uptimeMillis();
        assertEquals(WallpaperCatalog.indexOfFileName("image_nature_05_vip.jpg"),
                opened(tapSlide(main, R.mipmap.wallpaper_banner_img3)));
        assertEquals(3000, SystemClock.uptimeMillis() - shown, 150);
        // Waiting for the first slide again shows that the banner wraps around after its third
        // slide.
        tapSlide(main, R.mipmap.home_banner_3day);

        RecyclerView grid = main.hotWallpaperList;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(15, grid.getAdapter().getItemCount());
        for (int i = 0; i < 15; i++) {
            HotWallpaperAdapter.HotViewHolder cell = cell(main, i);
            String fileName = WallpaperCatalog.fileNames[i];
            assertEquals(WallpaperCatalog.previewResIds[i], cell.imageId);
            // i - i % 3 is the first cell of i's row; for example, cell 7 must share its top edge
            // with cell 6.
            assertEquals(cell(main, i - i % 3).itemView.getTop(), cell.itemView.getTop());
            // Secret items hide their vip tag, except index 2, the item unlocked by the ad;
            // non-secret items show the tag.
            boolean locked = fileName.contains("_secret.") && i != 2;
            assertEquals(fileName, locked ? View.GONE : View.VISIBLE, cell.vipTag.getVisibility());
            assertEquals(fileName, fileName.contains("_secret.") ? View.GONE : View.VISIBLE,
                    cell.loveCount.getVisibility());
            int love = Integer.parseInt(cell.loveCount.getText().toString());
            // Every cell's love count must be a number from 17690 to 24568, both ends included.
            assertTrue(love >= 17690 && love <= 24568);
        }
        // Fresco's controller string holds the resource path, so cell 2 must show its unlocked
        // image while cell 5 still shows its secret one.
        assertTrue(cell(main, 2).hotImage.getController().toString().contains("/" + R.mipmap.home_hot_img3_no_secret));
        assertTrue(cell(main, 5).hotImage.getController().toString().contains("/" + R.mipmap.image_anime_03_secret));

        // Tapping a secret cell that is still locked opens the detail page at that wallpaper's
        // catalog index.
        cell(main, 13).hotImage.performClick();
        assertEquals(WallpaperCatalog.indexOfFileName("image_abstract_04_secret.jpg"), opened(shadowOf(main).getNextStartedActivity()));
        main.detailClick.performClick();
        assertEquals(0, opened(shadowOf(main).getNextStartedActivity()));
        // The first wallpapers of the groups Abstract (4), Live (2), Anime (1) and Nature (3).
        View[] tabs = {main.abstractTab, main.liveTab, main.animeTab, main.natureTab};
        int[] firsts = {33, 17, 9, 25};
        for (int t = 0; t < 4; t++) {
            tabs[t].performClick();
            assertEquals(firsts[t], opened(shadowOf(main).getNextStartedActivity()));
        }

        // A back press on the home screen neither finishes it nor starts another screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withAPurchaseTheFirstSlideAndTheSecretItemsAreUnlocked() throws Exception {
        // Bought before the home opens, so the screen reads the paid state from its start.
        Purchases.buy("f4vxcv45");
        MainActivity main = openHome();
        assertEquals(WallpaperCatalog.indexOfFileName("image_new_07_free.jpg"),
                opened(tapSlide(main, R.mipmap.wallpaper_banner_img1)));
        // Each pair holds a grid index and the unlocked image that this index must show once the
        // subscription is paid.
        int[][] unlocked = {{2, R.mipmap.home_hot_img3_no_secret}, {5, R.mipmap.home_hot_img6_no_secret},
                {13, R.mipmap.home_hot_img14_no_secret}};
        for (int[] item : unlocked) {
            assertEquals(View.VISIBLE, cell(main, item[0]).vipTag.getVisibility());
            assertTrue(cell(main, item[0]).hotImage.getController().toString().contains("/" + item[1]));
        }
    }
}
