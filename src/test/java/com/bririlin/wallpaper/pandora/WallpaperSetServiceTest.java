package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.bririlin.wallpaper.pandora.service.WallpaperSetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.model.WallpaperData;

/** The video wallpaper (WallpaperSetService.setWallpaper) and the live wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSetServiceTest {

    static WallpaperData wallpaper(String fileName) {
        return WallpaperCatalog.loadWallpapers().get(WallpaperCatalog.indexOfFileName(fileName));
    }

    /**
     * Robolectric gap (README): WallpaperManager does not load on SDK 35. Asserts that the call gets as far as
     * WallpaperManager inside WallpaperSetService.appMethod, the app's last step before it.
     */
    static void reachesWallpaperManager(String appMethod, Runnable call) {
        try {
            call.run();
        } catch (NoClassDefFoundError e) {
            String trace = e + Arrays.toString(e.getStackTrace());
            assertTrue(trace, trace.contains("WallpaperManager"));
            StackTraceElement app = Arrays.stream(e.getStackTrace())
                    .filter(f -> f.getClassName().startsWith("com.bririlin") || f.getClassName().startsWith("app."))
                    .findFirst().get();
            assertEquals(WallpaperSetService.class.getName() + "." + appMethod, app.getClassName() + "." + app.getMethodName());
            return;
        }
        fail("WallpaperManager loaded: assert the wallpaper set here");
    }

    @Test
    public void aVideoOrNoWallpaperGoesToWallpaperManager() {
        WallpaperData video = wallpaper("video_live_01_vip.mp4");
        reachesWallpaperManager("setWallpaper", () -> WallpaperSetService.setWallpaper(video, WallpaperManager.FLAG_SYSTEM));
        reachesWallpaperManager("setWallpaper", () -> WallpaperSetService.setWallpaper(null, WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void theEnginePlaysTheStoredVideoMutedAndLoopingAndSwitchesOnTheBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String first = wallpaper("video_live_01_vip.mp4").getUri();
        String second = wallpaper("video_live_02_vip.mp4").getUri();
        for (String path : new String[]{first, second}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 50));
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WALLPAPER_FILE_PATH", first).commit();
        WallpaperSetService service = Robolectric.buildService(WallpaperSetService.class).create().get();
        WallpaperSetService.WallpaperVideoEngine engine = (WallpaperSetService.WallpaperVideoEngine) service.onCreateEngine();
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        engine.onCreate(engine.getSurfaceHolder());
        assertEquals(receivers + 1, shadowOf(app).getRegisteredReceivers().size());

        engine.onSurfaceCreated(engine.getSurfaceHolder());
        MediaPlayer player = engine.mediaPlayer;
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());
        engine.onVisibilityChanged(true);
        assertFalse("starts only once prepared", player.isPlaying());
        AppStart.runLooper(100);
        assertTrue(engine.prepared && player.isPlaying());
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(player.isPlaying());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("WALLPAPER_FILE_PATH", second).commit();
        app.sendBroadcast(new Intent("com.pandora.action_SET_WALLPAPER")
                .putExtra("PARAM_SET_WALLPAPER", "SET_WALLPAPER_PARAM_TYPE_CHANGE_WALLPAPER"));
        AppStart.runLooper(100);
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertNull(engine.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        engine.onDestroy();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void anEmptyStoredPathClearsTheWallpaper() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("WALLPAPER_FILE_PATH").commit();
        WallpaperSetService service = Robolectric.buildService(WallpaperSetService.class).create().get();
        WallpaperSetService.WallpaperVideoEngine engine = (WallpaperSetService.WallpaperVideoEngine) service.onCreateEngine();
        reachesWallpaperManager("clearCurrentWallpaper", () -> engine.onSurfaceCreated(engine.getSurfaceHolder()));
    }
}
