/*
 * Drives WallpaperSetService's static setWallpaper and its live wallpaper engine under
 * Robolectric, with ClearingWallpaperManager so clear() removes wallpapers. For a video,
 * setWallpaper stores its URI under WALLPAPER_FILE_PATH in the default preferences, then either
 * opens the live wallpaper picker or, once the app's service is the live wallpaper, sends the
 * com.pandora.action_SET_WALLPAPER broadcast. The engine reads that preference, plays the file
 * muted and looping once prepared, and switches when that broadcast arrives. screensSetBy is also
 * used by WallpaperTypePopupTest.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;

import com.bririlin.wallpaper.pandora.service.WallpaperSetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.util.DataSource;

import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.model.WallpaperData;

/** The video wallpaper, the clear (WallpaperSetService.setWallpaper) and the live wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperSetServiceTest.ClearingWallpaperManager.class)
public class WallpaperSetServiceTest {

    /**
     * Finds the catalogue entry by file name in the list loadWallpapers answers.
     */
    static WallpaperData wallpaper(String fileName) {
        return WallpaperCatalog.loadWallpapers().get(WallpaperCatalog.indexOfFileName(fileName));
    }

    /** Host's part: Robolectric's WallpaperManager keeps its wallpapers on clear(); here they go, as on a device. */
    @Implements(WallpaperManager.class)
    public static class ClearingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected void clear(int which) {
            // clear(which) is routed to setBitmap with a null bitmap for the same screens.
            setBitmap(null, null, false, which);
        }
    }

    /** The screens (FLAG_SYSTEM, FLAG_LOCK) that a tap sets a wallpaper on, from none set. */
    static int screensSetBy(View choice) {
        // Resets the shadow so no screen has a wallpaper before the tap.
        ShadowWallpaperManager.reset();
        choice.performClick();
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // A nonzero id marks a set screen: home only gives FLAG_SYSTEM, both give FLAG_SYSTEM |
        // FLAG_LOCK.
        return (manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) != 0 ? WallpaperManager.FLAG_SYSTEM : 0)
                | (manager.getWallpaperId(WallpaperManager.FLAG_LOCK) != 0 ? WallpaperManager.FLAG_LOCK : 0);
    }

    /** The system's part when the user applies the app's live wallpaper in the picker. */
    static WallpaperManager applyLiveWallpaper(Application app) throws Exception {
        // Setting a wallpaper component needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager manager = WallpaperManager.getInstance(app);
        // Makes WallpaperSetService the current live wallpaper, as choosing it in the picker
        // would.
        manager.setWallpaperComponent(new ComponentName(app, WallpaperSetService.class));
        return manager;
    }

    @Test
    public void aVideoOpensTheLiveWallpaperPickerThenSwitchesByBroadcastAndNoWallpaperClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperData first = wallpaper("video_live_01_vip.mp4");
        // The app is not the live wallpaper yet, so this must open the picker.
        WallpaperSetService.setWallpaper(first, WallpaperManager.FLAG_SYSTEM);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, WallpaperSetService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The chosen file is stored before the picker opens, for the engine to read later.
        assertEquals(first.getUri(), PreferenceManager.getDefaultSharedPreferences(app).getString("WALLPAPER_FILE_PATH", null));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        WallpaperManager manager = applyLiveWallpaper(app);
        WallpaperData second = wallpaper("video_live_02_vip.mp4");
        // Now the app is the live wallpaper: no picker, a broadcast instead.
        WallpaperSetService.setWallpaper(second, WallpaperManager.FLAG_SYSTEM);
        assertNull("no picker once the app is the live wallpaper", shadowOf(app).getNextStartedActivity());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.pandora.action_SET_WALLPAPER", broadcast.getAction());
        assertEquals("SET_WALLPAPER_PARAM_TYPE_CHANGE_WALLPAPER", broadcast.getStringExtra("PARAM_SET_WALLPAPER"));
        assertEquals(second.getUri(), PreferenceManager.getDefaultSharedPreferences(app).getString("WALLPAPER_FILE_PATH", null));

        try {
            // null must throw IllegalArgumentException, and by then the live wallpaper must
            // already be cleared.
            WallpaperSetService.setWallpaper(null, WallpaperManager.FLAG_SYSTEM);
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull("cleared", manager.getWallpaperInfo());
        }
    }

    @Test
    public void theEnginePlaysTheStoredVideoMutedAndLoopingAndSwitchesOnTheBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String first = wallpaper("video_live_01_vip.mp4").getUri();
        String second = wallpaper("video_live_02_vip.mp4").getUri();
        for (String path : new String[]{first, second}) {
            // Each path gets a 1000 ms duration and a 50 ms preparation delay, so prepare
            // completes only when the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 50));
        }
        // The engine takes its first file from this preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WALLPAPER_FILE_PATH", first).commit();
        WallpaperSetService service = Robolectric.buildService(WallpaperSetService.class).create().get();
        WallpaperSetService.WallpaperVideoEngine engine = (WallpaperSetService.WallpaperVideoEngine) service.onCreateEngine();
        // Receiver count before onCreate, to see the engine register exactly one.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        engine.onCreate(engine.getSurfaceHolder());
        assertEquals(receivers + 1, shadowOf(app).getRegisteredReceivers().size());

        // The surface's creation makes the player from the stored path.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        MediaPlayer player = engine.mediaPlayer;
        assertTrue(player.isLooping());
        // Left volume 0 means muted.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());
        engine.onVisibilityChanged(true);
        // Visible before prepared must not start playback.
        assertFalse("starts only once prepared", player.isPlaying());
        // Running the looper past the 50 ms delay prepares the player, and being visible it then
        // plays.
        AppStart.runLooper(100);
        assertTrue(engine.prepared && player.isPlaying());
        // Hiding pauses; showing again resumes.
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(player.isPlaying());

        // The broadcast makes the engine reread the preference, and the same player switches its
        // data source.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WALLPAPER_FILE_PATH", second).commit();
        app.sendBroadcast(new Intent("com.pandora.action_SET_WALLPAPER")
                .putExtra("PARAM_SET_WALLPAPER", "SET_WALLPAPER_PARAM_TYPE_CHANGE_WALLPAPER"));
        AppStart.runLooper(100);
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // a broadcast without the extra changes nothing
        app.sendBroadcast(new Intent("com.pandora.action_SET_WALLPAPER"));
        AppStart.runLooper(100);
        assertTrue(player.isPlaying());

        // Destroying the surface releases the player (END state) and clears the field.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertNull(engine.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        engine.onDestroy();
        // onDestroy unregisters the receiver.
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void anEmptyStoredPathClearsTheWallpaper() throws Exception {
        WallpaperManager manager = applyLiveWallpaper(RuntimeEnvironment.getApplication());
        // No stored path at all.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("WALLPAPER_FILE_PATH").commit();
        WallpaperSetService service = Robolectric.buildService(WallpaperSetService.class).create().get();
        WallpaperSetService.WallpaperVideoEngine engine = (WallpaperSetService.WallpaperVideoEngine) service.onCreateEngine();
        // With nothing to play, the surface's creation must clear the live wallpaper.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertNull(manager.getWallpaperInfo());
    }
}
