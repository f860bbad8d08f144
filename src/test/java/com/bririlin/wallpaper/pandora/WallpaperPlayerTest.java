/*
 * Opens DetailActivity at a catalogue file through DetailPagesTest.open and checks what the
 * selected page's player shows: bundled raw resources, files already in the app's files folder, or
 * downloads from storage by each wallpaper's awsKey. WallpaperCatalog keeps its fragments across
 * tests, so fresh() resets a page's videoPath and downloadState, and tearDown closes the activity
 * and forgets purchases. video() and image() read the current page's VideoView path and the image
 * controller's text, which the tests search for the source URI. Further tests cover the
 * secret-video lock, the favourites heart and what the save and preview buttons start.
 */
package com.bririlin.wallpaper.pandora;

import static com.bririlin.wallpaper.pandora.DetailPagesTest.open;
import static com.bririlin.wallpaper.pandora.DetailPagesTest.prefs;
import static com.bririlin.wallpaper.pandora.DetailPagesTest.turnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.bririlin.wallpaper.pandora.activity.DetailActivity;
import com.bririlin.wallpaper.pandora.activity.PreviewWallpaperActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.model.WallpaperData;
import app.wallpaper.player.WallpaperPlayerFragment;

/** The player on the selected page (WallpaperPlayerFragment) and its buttons (DetailClickHandler). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperPlayerTest {
    static final String RES = "com.bririlin.wallpaper.pandora/";

    /**
     * Runs after each test so the open activity and any purchase don't carry into the next test.
     */
    @After
    public void tearDown() {
        DetailPagesTest.close();
        Purchases.forget();
    }

    /** The catalogue's fragments outlive a test: these start as in a new process, nothing downloaded. */
    static void fresh(String... fileNames) {
        for (String fileName : fileNames) {
            // The file name is looked up to its catalogue index, which also indexes
            // wallpaperItems.
            WallpaperPlayerFragment player = WallpaperCatalog.wallpaperItems.get(WallpaperCatalog.indexOfFileName(fileName));
            player.videoPath = null;
            // NONE with no videoPath makes the page load again instead of reusing an earlier
            // test's state.
            player.downloadState = WallpaperPlayerFragment.NONE;
        }
    }

    static File inFiles(String fileName) {
        // The application's files folder, where kept and downloaded files are looked for.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
    }

    static ShadowVideoView video(DetailActivity detail) {
        return shadowOf(detail.currentWallpaper.videoView);
    }

    static String image(DetailActivity detail) {
        // The tests expect the controller's text to include the URI of what is shown.
        return detail.currentWallpaper.imageView.getController().toString();
    }

    @Test
    public void bundledVideosPlayAndBundledImagesShowFromTheirResources() throws Exception {
        DetailActivity detail = open("video_new_01_vip.mp4");
        // A bundled video plays from its raw resource by android.resource URI.
        assertEquals("android.resource://" + RES + R.raw.video_new_01_vip, video(detail).getVideoPath());
        // Robolectric's VideoView never prepares a player: hand its listener one, as the phone's would.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        // The MediaInfo registered for "clip" gives it a 1000 ms duration, so prepare succeeds.
        player.prepare();
        video(detail).getOnPreparedListener().onPrepared(player);
        // The prepared listener must start playback and turn looping on.
        assertTrue(player.isPlaying() && player.isLooping());
        // The progress area is hidden once the video is prepared.
        assertEquals(View.GONE, detail.currentWallpaper.progressArea.getVisibility());

        turnTo(detail, WallpaperCatalog.indexOfFileName("image_abstract_01_vip.jpg"));
        // A bundled image shows the image_big raw resource, not one named like the file.
        assertTrue(image(detail).contains("res://" + RES + R.raw.image_big_abstract_01_vip));
        assertEquals(View.GONE, detail.currentWallpaper.progressArea.getVisibility());
    }

    @Test
    public void filesInTheFilesFolderAreUsedElseDownloadedByTheirKey() throws Exception {
        // Four pages start undownloaded: two get files now, two must be downloaded.
        fresh("image_new_05_vip.jpg", "image_new_06_vip.jpg", "video_new_03_vip.mp4", "video_new_02_vip.mp4");
        // "kept" is no real image or video; finding it unchanged later proves the file was used
        // and not downloaded over.
        Files.write(inFiles("image_new_05_vip.jpg").toPath(), "kept".getBytes());
        Files.write(inFiles("video_new_03_vip.mp4").toPath(), "kept".getBytes());
        DetailActivity detail = open("image_new_05_vip.jpg");
        assertTrue(image(detail).contains(Uri.fromFile(inFiles("image_new_05_vip.jpg")).toString()));
        turnTo(detail, WallpaperCatalog.indexOfFileName("video_new_03_vip.mp4"));
        assertEquals(inFiles("video_new_03_vip.mp4").getPath(), video(detail).getVideoPath());
        assertEquals("kept", new String(Files.readAllBytes(inFiles("image_new_05_vip.jpg").toPath())));
        assertEquals("kept", new String(Files.readAllBytes(inFiles("video_new_03_vip.mp4").toPath())));

        for (String stored : new String[]{"image_new_06_vip.jpg", "video_new_02_vip.mp4"}) {
            int page = WallpaperCatalog.indexOfFileName(stored);
            // false jumps to the page without a scroll animation.
            detail.viewPager.setCurrentItem(page, false);
            // The download ends on the storage's thread while the main thread waits: the views wait for it.
            Thread.sleep(300);
            // The progress area shows while the download runs.
            assertEquals(View.VISIBLE, detail.currentWallpaper.progressArea.getVisibility());
            // Drains the main looper so the finished download reaches the views.
            AppStart.runLooper(500);
            // The download must equal storage's file at awsKey byte for byte; Files.mismatch
            // answers -1 when equal.
            File source = new File("stubs/storage/" + WallpaperCatalog.wallpapers.get(page).awsKey);
            assertEquals(-1L, Files.mismatch(source.toPath(), inFiles(stored).toPath()));
        }
        // The last page turned to, the video, plays from the downloaded file.
        assertEquals(inFiles("video_new_02_vip.mp4").getPath(), video(detail).getVideoPath());
        turnTo(detail, WallpaperCatalog.indexOfFileName("image_new_06_vip.jpg"));
        assertTrue(image(detail).contains(Uri.fromFile(inFiles("image_new_06_vip.jpg")).toString()));
        assertEquals(View.GONE, detail.currentWallpaper.progressArea.getVisibility());
    }

    @Test
    public void aFailedDownloadOrANewViewLoadsAgainOnTheNextResume() throws Exception {
        String fileName = "image_new_06_vip.jpg";
        fresh(fileName);
        // Deleted so no leftover file can be shown.
        inFiles(fileName).delete();
        DetailActivity detail;
        // An empty temporary folder as storage makes the download fail.
        System.setProperty("stubs.storage", Files.createTempDirectory("no-storage").toString());
        try {
            detail = open(fileName);
            AppStart.runLooper(500);
        } finally {
            // Cleared in finally so the reload below uses the default storage.
            System.clearProperty("stubs.storage");
        }
        // tried once, not again at once: the next load downloads it
        assertEquals(1, ShadowLog.getLogsForTag(Logger.TAG).stream().filter(item -> item.msg.startsWith("文件下载有异常")).count());
        // Pausing and resuming the shown activity triggers the next load, now from the default
        // storage.
        DetailPagesTest.shown.pause().resume();
        AppStart.runLooper(500);
        String shown = Uri.fromFile(inFiles(fileName)).toString();
        assertTrue(image(detail).contains(shown));
        // a new view of the same page shows it again
        detail.getSupportFragmentManager().beginTransaction().detach(detail.currentWallpaper).commitNow();
        detail.getSupportFragmentManager().beginTransaction().attach(detail.currentWallpaper).commitNow();
        AppStart.runLooper(500);
        assertTrue(image(detail).contains(shown));
    }

    @Test
    public void aLockedSecretVideoDoesNotPlayUnpaid() throws Exception {
        String secret = "video_live_04_secret.mp4";
        fresh(secret);
        DetailActivity detail = open(secret);
        AppStart.runLooper(500);
        // The secret video is downloaded even while locked.
        assertTrue(inFiles(secret).exists());
        // Unpaid and locked, the video is given no path.
        assertNull(video(detail).getVideoPath());
        // A true SecretAd entry under the file name unlocks it; commit writes it before the reopen
        // reads it.
        prefs("SecretAd").edit().putBoolean(secret, true).commit();
        detail = open(secret);
        assertEquals(inFiles(secret).getPath(), video(detail).getVideoPath());
    }

    @Test
    public void theHeartIsKeptInTheFavourites() throws Exception {
        String fileName = "image_nature_02_vip.jpg";
        DetailActivity detail = open(fileName);
        // Unchecked at first: no Favourite entry is true for this file.
        assertFalse(detail.currentWallpaper.loveCheckBox.isChecked());
        detail.currentWallpaper.loveCheckBox.performClick();
        // A click stores true under the file name in the Favourite preferences.
        assertTrue(prefs("Favourite").getBoolean(fileName, false));
        // Reopened to show the state is read back from the preferences.
        detail = open(fileName);
        assertTrue(detail.currentWallpaper.loveCheckBox.isChecked());
        detail.currentWallpaper.loveCheckBox.performClick();
        // With default true, this passes only if the entry was set to false.
        assertFalse(prefs("Favourite").getBoolean(fileName, true));
    }

    @Test
    public void saveAndPreviewAskForTheSubscriptionUnlessSecretOrPaid() throws Exception {
        DetailActivity detail = open("image_new_07_free.jpg");
        for (View button : new View[]{detail.currentWallpaper.downloadButton, detail.currentWallpaper.previewButton}) {
            button.performClick();
            // Each button starts SubscribeSecondLevelActivity; getNextStartedActivity takes each
            // started intent off the list.
            assertEquals(SubscribeSecondLevelActivity.class.getName(),
                    shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // Neither button made the set-wallpaper popup.
        assertNull(detail.setWallpaperPopup);

        // The secret file is tried unpaid, then the free file after buying; both must allow save
        // and preview.
        for (String fileName : new String[]{"image_new_04_secret.jpg", "image_new_07_free.jpg"}) {
            if (!fileName.contains("_secret.")) {
                Purchases.buy("f4vxcv45");
            }
            detail = open(fileName);
            detail.currentWallpaper.downloadButton.performClick();
            // Save now opens the popup instead of starting an activity.
            assertTrue(detail.setWallpaperPopup.isShowing());
            assertNull(shadowOf(detail).getNextStartedActivity());
            detail.currentWallpaper.previewButton.performClick();
            Intent preview = shadowOf(detail).getNextStartedActivity();
            assertEquals(PreviewWallpaperActivity.class.getName(), preview.getComponent().getClassName());
            // The preview intent carries this page's WallpaperData under "WallpaperData".
            assertEquals(fileName, ((WallpaperData) preview.getSerializableExtra("WallpaperData")).fileName);
        }
    }
}
