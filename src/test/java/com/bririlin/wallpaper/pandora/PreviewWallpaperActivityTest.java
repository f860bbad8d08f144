/*
 * Opens PreviewWallpaperActivity with a WallpaperData extra and checks what it shows and what its
 * buttons do. For an image, the test checks the clock and the date, reads the drawn pixel colour
 * once Fresco has an image and the fade has run, and compares it with the source within a
 * tolerance. The set-wallpaper popup's three buttons are mapped to the WallpaperManager flags they
 * set. For a video, the test hands a prepared player to the view's listener and checks that it
 * plays, loops and keeps full volume.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;

import com.bririlin.wallpaper.pandora.activity.PreviewWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.wallpaper.callback.ui.PreviewButtonClickListener;
import app.wallpaper.model.WallpaperData;

/** PreviewWallpaperActivity: the wallpaper under a clock, and its set and back buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewWallpaperActivityTest {

    /**
     * The activity gets its wallpaper only from the "WallpaperData" extra; 500 ms of looper time
     * then let its setup finish.
     */
    static PreviewWallpaperActivity preview(WallpaperData data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.useFrescoJavaOnly(app);
        Intent intent = new Intent(app, PreviewWallpaperActivity.class).putExtra("WallpaperData", data);
        PreviewWallpaperActivity preview = Robolectric.buildActivity(PreviewWallpaperActivity.class, intent).setup().get();
        AppStart.runLooper(500);
        return preview;
    }

    /** The colour the screen shows between the date and the buttons, once the image has faded in. */
    static int shownColour(PreviewWallpaperActivity preview) throws Exception {
        // Draws once, lets 1000 ms pass, and draws again into the same bitmap, so the sampled
        // pixel is the one left after the fade.
        AppStart.runLooperUntil(() -> preview.imageView.getHierarchy().hasImage());
        View view = preview.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        AppStart.runLooper(1000);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 3);
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha; for example, 0xFF2040C0
     * against 0xFF2242BE gives 2 + 2 + 2 = 6, which passes the limit of 24.
     */
    static void assertColour(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " shown as " + Integer.toHexString(actual), distance < 24);
    }

    @Test
    public void anImageShowsFromItsResourceOrFileUnderTheClockAndItsButtonsWork() throws Exception {
        WallpaperData bundled = WallpaperSetServiceTest.wallpaper("image_nature_01_vip.jpg");
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // The clock is read before and after the activity is built, so a minute that turns over in
        // between still matches one of the two readings.
        String before = clock.format(new Date());
        PreviewWallpaperActivity preview = preview(bundled);
        Calendar now = Calendar.getInstance();
        String time = preview.timeView.getText().toString();
        assertTrue(time, time.equals(before) || time.equals(clock.format(now.getTime())));
        String[] week = preview.getResources().getStringArray(R.array.ary_week);
        assertEquals(week[now.get(Calendar.DAY_OF_WEEK) - 1] + "  " + new SimpleDateFormat("MM/dd").format(now.getTime()),
                preview.monthView.getText().toString());
        assertEquals(View.GONE, preview.videoView.getVisibility());
        // The source's centre pixel is compared with the screen's sampled pixel only within
        // assertColour's tolerance.
        Bitmap raw = BitmapFactory.decodeStream(preview.getResources().openRawResource(bundled.resId));
        assertColour(raw.getPixel(raw.getWidth() / 2, raw.getHeight() / 2), shownColour(preview));
        preview.setWallpaperButton.performClick();
        assertTrue(preview.setWallpaperPopup.isShowing());
        assertTrue(preview.setWallpaperPopup.listener instanceof PreviewButtonClickListener);
        // screensSetBy taps the given button and reports the flags it set; "both" must combine the
        // home screen and the lock screen.
        assertEquals(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK,
                WallpaperSetServiceTest.screensSetBy(preview.setWallpaperPopup.bothButton));
        assertTrue(WallpaperManager.getInstance(preview).hasResourceWallpaper(bundled.resId));
        assertEquals(WallpaperManager.FLAG_SYSTEM, WallpaperSetServiceTest.screensSetBy(preview.setWallpaperPopup.homeScreenButton));
        assertEquals(WallpaperManager.FLAG_LOCK, WallpaperSetServiceTest.screensSetBy(preview.setWallpaperPopup.lockScreenButton));
        // A tap outside the buttons, on the popup's root layout, dismisses the popup.
        preview.setWallpaperPopup.rootLayout.performClick();
        assertFalse(preview.setWallpaperPopup.isShowing());
        preview.backButton.performClick();
        assertTrue(preview.isFinishing());

        WallpaperData downloaded = WallpaperSetServiceTest.wallpaper("image_nature_02_vip.jpg");
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF2040C0);
        // An 8x8 solid blue PNG is written under the wallpaper's file name in filesDir, so the
        // preview must show that file's colour for this item.
        try (FileOutputStream out = new FileOutputStream(new File(preview.getFilesDir(), downloaded.fileName))) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertColour(0xFF2040C0, shownColour(preview(downloaded)));
    }

    @Test
    public void aVideoPlaysFromItsUriWithSound() throws Exception {
        WallpaperData video = WallpaperSetServiceTest.wallpaper("video_live_01_vip.mp4");
        PreviewWallpaperActivity preview = preview(video);
        assertEquals(View.GONE, preview.imageView.getVisibility());
        assertEquals(video.getUri(), shadowOf(preview.videoView).getVideoPath());
        // Robolectric gap (README): a VideoView never prepares, so its listener gets a player prepared here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getUri()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getUri());
        player.prepare();
        shadowOf(preview.videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying() && player.isLooping());
        // Full volume on the left channel shows that the video plays with sound rather than muted.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }
}
