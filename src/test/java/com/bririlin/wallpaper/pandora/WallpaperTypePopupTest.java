/*
 * Opens the wallpaper pages through DetailPagesTest.open and taps the download button to bring up
 * WallpaperTypePopup, then checks its choices. For an image, the home, lock and both buttons must
 * set the decoded file on exactly those screens, measured by WallpaperSetServiceTest.screensSetBy,
 * and only the home choice shows the success toast. For a video after buying, a choice saves the
 * file to the album, checked through AlbumSaveTest, and a tap outside the buttons closes the
 * popup.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.bririlin.wallpaper.pandora.activity.DetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.wallpaper.catalog.StoragePermissions;
import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.dialog.WallpaperTypePopup;

/** The set-wallpaper popup (WallpaperTypePopup) from the wallpaper pages' download button. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTypePopupTest {

    /**
     * Closes the activity and forgets purchases so each test starts unpaid.
     */
    @After
    public void forget() {
        DetailPagesTest.close();
        Purchases.forget();
    }

    /** Opens the wallpaper pages at the file and taps its download button. */
    static DetailActivity download(String fileName) throws Exception {
        // The pages' fragments are static: new ones for this test's activity.
        WallpaperCatalog.wallpapers.clear();
        WallpaperCatalog.wallpaperItems.clear();
        DetailActivity detail = DetailPagesTest.open(fileName);
        // Checks the pages opened at the requested file.
        assertEquals(fileName, detail.currentWallpaperData.fileName);
        detail.currentWallpaper.downloadButton.performClick();
        return detail;
    }

    @Test
    public void downloadOpensThePopupWhoseChoicesSetAndSaveAndATapOutsideClosesIt() throws Exception {
        DetailActivity secret = download("image_new_04_secret.jpg"); // unpaid, secret
        WallpaperTypePopup popup = secret.setWallpaperPopup;
        assertTrue(popup.isShowing());
        WallpaperManager manager = WallpaperManager.getInstance(secret);
        // The image as a bitmap, compared with what each screen holds.
        Bitmap image = BitmapFactory.decodeFile(secret.currentWallpaperData.getUri());
        // flags and choices line up by index: home, lock, both.
        int[] flags = {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK};
        View[] choices = {popup.homeScreenButton, popup.lockScreenButton, popup.bothButton};
        for (int i = 0; i < choices.length; i++) {
            // Reset so the latest toast comes from this tap only.
            ShadowToast.reset();
            assertEquals(flags[i], WallpaperSetServiceTest.screensSetBy(choices[i]));
            AppStart.runLooper(100);
            // Only the home-only choice shows the success toast.
            assertEquals("the home screen alone tells", flags[i] == WallpaperManager.FLAG_SYSTEM,
                    secret.getString(R.string.set_wallpaper_success).equals(ShadowToast.getTextOfLatestToast()));
            for (int screen : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
                // A screen holds the image exactly when its flag was chosen, e.g. lock gives lock
                // only.
                assertEquals((flags[i] & screen) != 0, image.sameAs(shadowOf(manager).getBitmap(screen)));
            }
        }
        ShadowToast.reset();

        Purchases.buy("f4vxcv45");
        // Storage permissions for saving to the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StoragePermissions.permissions);
        DetailActivity detail = download("video_live_01_vip.mp4");
        popup = detail.setWallpaperPopup;
        assertTrue(popup.isShowing());
        // rootLayout is the area around the buttons.
        popup.rootLayout.performClick();
        assertFalse("a tap outside the buttons closes it", popup.isShowing());
        // Opens the popup again for the save.
        detail.currentWallpaper.downloadButton.performClick();
        popup.lockScreenButton.performClick(); // a video: saved, not set
        assertFalse(popup.isShowing());
        // Waits until the save has finished.
        AlbumSaveTest.awaitSaved();
        // One album entry: file name, MIME type, kind and the raw resource's size.
        assertEquals(Arrays.asList("video_live_01_vip.mp4 video/mp4 video " + AlbumSaveTest.rawSize(detail.currentWallpaperData.resId)),
                AlbumSaveTest.album());
    }
}
