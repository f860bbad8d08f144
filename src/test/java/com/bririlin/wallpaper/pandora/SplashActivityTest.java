/*
 * Robolectric tests that start the splash screen through the app's launch intent and check where
 * it routes and what it prepares. They cover the fetched remote config's to_next_flow value taking
 * over from the XML default, the loading bar and the three-second wait, a pause dropping a pending
 * route, a stored purchase going straight to the home, the stored link channel, and the wallpaper
 * catalogue loaded half a second after start. The static helpers launch and start build the
 * activity, and next turns the intent it started last into a class. tearDown clears the config
 * stub property and forgets the purchases made in a test.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.bririlin.wallpaper.pandora.activity.GuideFirstLevelActivity;
import com.bririlin.wallpaper.pandora.activity.MainActivity;
import com.bririlin.wallpaper.pandora.activity.RetrieveActivity;
import com.bririlin.wallpaper.pandora.activity.SplashActivity;

import app.billing.SubscriptionManager;
import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.model.WallpaperData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    static SplashActivity launch(String data) {
        return start(data).get();
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the screen;
     * launch just takes the activity from it.
     */
    static ActivityController<SplashActivity> start(String data) {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.useFrescoJavaOnly(app);
        // The package's own launch intent, as the launcher sends it; data is set only when a link
        // is given, e.g. one with ~channel=tiktok.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /**
     * Each call consumes one started intent from Robolectric's queue. The result is null when
     * nothing was started, Void.class when the intent has no component, one of the three screen
     * classes by name, and Object.class for any other screen, so an unexpected target still fails
     * assertEquals clearly.
     */
    static Class<?> next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? Void.class
                : intent.getComponent().getClassName().equals(MainActivity.class.getName()) ? MainActivity.class
                : intent.getComponent().getClassName().equals(RetrieveActivity.class.getName()) ? RetrieveActivity.class
                : intent.getComponent().getClassName().equals(GuideFirstLevelActivity.class.getName())
                ? GuideFirstLevelActivity.class : Object.class;
    }

    @After
    public void tearDown() {
        // The property points the remote config stub at a JSON file; without it the fetch fails
        // offline and the FirstFlow default applies, as the other tests expect.
        System.clearProperty("stubs.remoteConfig");
        Purchases.forget();
    }

    @Test
    public void fetchedConfigIsActivatedOverTheXmlDefaultsAndRoutesTheSecondFlow() throws Exception {
        // A temporary file plays the fetched config and holds only to_next_flow = SecondFlow.
        File server = File.createTempFile("remote-config", ".json");
        Files.write(server.toPath(), "{\"to_next_flow\":\"SecondFlow\"}".getBytes());
        System.setProperty("stubs.remoteConfig", server.getPath());
        SplashActivity splash = launch(null);
        AppStart.waitFor(() -> splash.remoteConfigFetched);
        assertEquals(3600L, splash.getSharedPreferences("frc_metadata", Context.MODE_PRIVATE)
                .getLong("minimum_fetch_interval_in_seconds", 0));
        // The defaults cache still holds FirstFlow while getString returns SecondFlow, so the
        // fetched value is activated over the defaults and does not overwrite them.
        assertEquals("FirstFlow", splash.remoteConfig.defaultConfigsCache.getBlocking().configsJson.getString("to_next_flow"));
        assertTrue(splash.remoteConfigFetched);
        assertEquals("SecondFlow", splash.remoteConfig.getString("to_next_flow"));
        assertEquals(View.GONE, splash.loadingBar.getVisibility());
        // 3100 ms runs past the three-second wait; SecondFlow then routes to the retrieve screen
        // and the splash finishes.
        AppStart.runLooper(3100);
        assertEquals(RetrieveActivity.class, next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unpaidRoutingWaitsForTheConfigAndThreeSecondsAfterResume() throws Exception {
        SplashActivity splash = launch(null);
        AppStart.waitFor(() -> splash.remoteConfigFetched);
        // With the config not fetched (and initShown set), navigateNext keeps the loading bar
        // visible and starts nothing.
        splash.remoteConfigFetched = false;
        splash.initShown = true;
        SplashActivity.navigateNext(splash);
        assertEquals(View.VISIBLE, splash.loadingBar.getVisibility());
        assertNull(next(splash));
        splash.remoteConfigFetched = true;
        splash.initShown = false;
        SplashActivity.navigateNext(splash);
        assertEquals(View.GONE, splash.loadingBar.getVisibility());
        // 2900 ms is still short of three seconds, so nothing is started; the next 200 ms crosses
        // it.
        AppStart.runLooper(2900);
        assertNull(next(splash));
        AppStart.runLooper(200);
        // the fetch failed offline: the default FirstFlow leads to the guide
        assertEquals(GuideFirstLevelActivity.class, next(splash));
    }

    @Test
    public void aPauseDropsThePendingRouteAndTheLastResumeRoutesOnce() throws Exception {
        ActivityController<SplashActivity> controller = start(null);
        SplashActivity splash = controller.get();
        AppStart.waitFor(() -> splash.remoteConfigFetched);
        // A pause before the three seconds end drops the route: 3100 ms later nothing was started.
        controller.pause();
        AppStart.runLooper(3100);
        assertNull(next(splash));
        controller.resume();
        AppStart.runLooper(1000);
        // The resume 1000 ms earlier is cut by this pause, so only the last resume's wait routes;
        // the second next call returning null shows the guide was started only once.
        controller.pause().resume();
        AppStart.runLooper(3100);
        assertEquals(GuideFirstLevelActivity.class, next(splash));
        assertNull(next(splash));
    }

    @Test
    public void aPurchaseGoesToMainAtOnce() throws Exception {
        AppStart.runLooper(300);
        // With a stored purchase the splash opens the home as soon as the config callback runs,
        // without the three-second wait.
        Purchases.buy("pandora476157");
        SplashActivity splash = launch(null);
        AppStart.waitFor(() -> splash.remoteConfigFetched);
        // the config callback went on at once, long before the 3 s of the splash
        assertEquals(MainActivity.class, next(splash));
        assertTrue(splash.canEnterMain);
    }

    @Test
    public void linkChannelIsStoredAndReported() throws Exception {
        launch("https://pandora.app.link/open?~channel=tiktok");
        AppStart.runLooper(100);
        // The channel is written in the background, so the test waits for the key before reading
        // it.
        AppStart.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("adChannel"));
        assertEquals("tiktok", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("adChannel", null));
        assertEquals("tiktok", new JSONObject(SubscriptionManager.getInstance().buildReportJson()).getString("adChannel"));
        // After clearing, an empty ~channel and a launch without a link both leave adChannel
        // unset.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        launch("https://pandora.app.link/open?~channel=");
        launch(null);
        AppStart.runLooper(600);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("adChannel"));
    }

    @Test
    public void catalogueLoadsHalfASecondAfterStart() throws Exception {
        // The catalogue is emptied first, so the delayed load can be seen: still empty at 400 ms,
        // 41 entries by 600 ms.
        WallpaperCatalog.wallpapers.clear();
        WallpaperCatalog.wallpaperItems.clear();
        launch(null);
        AppStart.runLooper(400);
        assertTrue(WallpaperCatalog.wallpapers.isEmpty());
        AppStart.runLooper(200);
        assertEquals(41, WallpaperCatalog.wallpapers.size());
        assertEquals(41, WallpaperCatalog.wallpaperItems.size());
        String[] groups = {"New", "Anime", "Live", "Nature", "Abstract"};
        // Index where each group starts, in the order of the groups array: New at 0, Anime at 9,
        // and so on.
        int[] firsts = {0, 9, 17, 25, 33};
        for (int group = 0; group < 5; group++) {
            WallpaperData first = WallpaperCatalog.wallpapers.get(firsts[group]);
            assertEquals(group, first.wallpaperType);
            // The storage key is built from the group's name and the file name.
            assertEquals("Wallpaper/Pandora/" + groups[group] + "/" + first.fileName, first.awsKey);
            if (group > 0) {
                // The entry just before a group's start belongs to the previous group, e.g. entry
                // 8 has type 0, so groups are contiguous.
                assertEquals(group - 1, WallpaperCatalog.wallpapers.get(firsts[group] - 1).wallpaperType);
            }
            assertEquals(firsts[group], WallpaperCatalog.indexOfType(group));
        }
        // Each item fragment carries the same WallpaperData object under "data", not a copy.
        assertSame(WallpaperCatalog.wallpapers.get(40), WallpaperCatalog.wallpaperItems.get(40).getArguments().getSerializable("data"));
        // Loading again keeps the count at 41, so a repeated load adds no duplicates.
        WallpaperCatalog.loadWallpapers();
        assertEquals(41, WallpaperCatalog.wallpapers.size());
        assertEquals(6, WallpaperCatalog.indexOfFileName("image_new_07_free.jpg"));
        // An unknown file name and an unknown type (7) both give index 0.
        assertEquals(0, WallpaperCatalog.indexOfFileName("no_such_file.jpg"));
        assertEquals(0, WallpaperCatalog.indexOfType(7));
    }
}
