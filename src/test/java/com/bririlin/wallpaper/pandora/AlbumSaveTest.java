/*
 * Drives saving wallpapers to the device album under Robolectric and checks the MediaStore rows
 * that result. The first test goes through the preview screen's lock-screen button, which asks for
 * the storage permissions, and then feeds permission results back by hand. The second test calls
 * WallpaperCatalog.saveToAlbum directly. Because each save runs on TaskExecutor's pool, both tests
 * wait for the "saved" toast with awaitSaved. They then compare album(), which joins the
 * resolver's recorded inserts with the rows queried back from MediaStore and their byte counts.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bririlin.wallpaper.pandora.activity.DetailActivity;
import com.bririlin.wallpaper.pandora.activity.PreviewWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.TaskExecutor;
import app.wallpaper.catalog.StoragePermissions;
import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.model.WallpaperData;

/** Saving to the album: the storage permission request and GalleryImageSaver's MediaStore entries. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSaveTest {

    /** Waits for the "saved" toast (the save runs on the app's executor). */
    static void awaitSaved() throws Exception {
        // The loop ends on the first toast of any kind. runLooperUntil gives up after 30 s, and if
        // no toast was shown the text compared below is null, so the assert fails.
        AppStart.runLooperUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Any toast ends the wait, so its text is checked to be the saved string and not some
        // other message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    /** The album's entries as "name mime table bytes", the table (images, video) as the app inserted them. */
    static List<String> album() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Map<String, String> tables = new HashMap<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(resolver).getInsertStatements()) {
            tables.put(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME), insert.getUri().getPathSegments().get(1));
        }
        // The Files collection of the external volume lists images and video alike, so one query
        // sees every saved entry.
        Uri files = MediaStore.Files.getContentUri("external");
        List<String> rows = new ArrayList<>();
        // Column order matters: index 0 is the name, 1 the MIME type, and 2 the id used to open
        // each row's content.
        try (Cursor c = resolver.query(files, new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns._ID}, null, null, null)) {
            while (c.moveToNext()) {
                // Reading each stored stream to its end gives the size compared with the raw
                // resource or the file length. A row whose name has no recorded insert would print
                // null for its table.
                try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(files, c.getString(2)))) {
                    rows.add(c.getString(0) + " " + c.getString(1) + " " + tables.get(c.getString(0)) + " " + in.readAllBytes().length);
                }
            }
        }
        // Rows come back in the cursor's order, which the second test's two-entry list relies on.
        return rows;
    }

    /**
     * Byte length of a raw resource, which is the size a save from a bundled wallpaper must store.
     */
    static int rawSize(int resId) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(resId)) {
            return in.readAllBytes().length;
        }
    }

    /**
     * Clicking lock-screen on the preview without the permission must send a request and not save.
     * A result with a denial or with no entries, on the preview or on DetailActivity, must queue
     * no task. Only an all-granted result on the preview saves the video, into the video table at
     * the raw resource's size.
     */
    @Test
    public void withoutPermissionTheRequestGoesOutAndAGrantedResultSavesTheWallpaper() throws Exception {
        WallpaperData video = WallpaperSetServiceTest.wallpaper("video_live_01_vip.mp4");
        PreviewWallpaperActivity preview = PreviewWallpaperActivityTest.preview(video);
        preview.setWallpaperButton.performClick();
        preview.setWallpaperPopup.lockScreenButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(preview).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertEquals(Arrays.asList(StoragePermissions.permissions), Arrays.asList(request.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        // A snapshot of the pool's task count: had any result queued a save, the count would grow
        // and the equality below would fail.
        long tasks = TaskExecutor.getInstance().executor.getTaskCount();
        preview.onRequestPermissionsResult(10000, StoragePermissions.permissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        preview.onRequestPermissionsResult(10000, new String[0], new int[0]);
        assertEquals("a denied or empty result saves nothing", tasks, TaskExecutor.getInstance().executor.getTaskCount());
        // The wallpaper pages get the same denied result. They are closed again before the granted
        // result, so only the preview answers it.
        DetailActivity detail = DetailPagesTest.open(video.fileName);
        tasks = TaskExecutor.getInstance().executor.getTaskCount();
        detail.onRequestPermissionsResult(10000, StoragePermissions.permissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals("nor on the wallpaper pages", tasks, TaskExecutor.getInstance().executor.getTaskCount());
        DetailPagesTest.close();
        // Both permissions granted: now the save is queued.
        preview.onRequestPermissionsResult(10000, StoragePermissions.permissions, new int[]{granted, granted});
        awaitSaved();
        assertEquals(Arrays.asList("video_live_01_vip.mp4 video/mp4 video " + rawSize(video.resId)), album());
    }

    /**
     * Saving reads a bundled wallpaper from its raw resource and a downloaded one from its file
     * under filesDir, each into the images table as image/jpeg. Saving a name that is already in
     * the album deletes that entry by name first. The last part of the test expects this to
     * surface as a SecurityException on the pool thread.
     */
    @Test
    public void savesTheRawResourceOrTheFilesCopyAndReplacesAnEntryOfTheSameName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperData bundled = WallpaperSetServiceTest.wallpaper("image_nature_01_vip.jpg");
        WallpaperData downloaded = WallpaperSetServiceTest.wallpaper("image_nature_02_vip.jpg");
        WallpaperCatalog.saveToAlbum(WallpaperSetServiceTest.wallpaper("image_nature_03_free.jpg")); // neither: only logged
        WallpaperCatalog.saveToAlbum(bundled);
        awaitSaved();
        // Written under the wallpaper's own name before its save, so the file's length is what the
        // album row must hold. The content is a 4x4 PNG, yet the row's type still follows the .jpg
        // name.
        File file = new File(app.getFilesDir(), downloaded.fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clears the first save's toast; otherwise awaitSaved would return at once without waiting
        // for this save.
        ShadowToast.reset();
        WallpaperCatalog.saveToAlbum(downloaded);
        awaitSaved();
        // Two rows, in the order saved; the first row is untouched by the second save.
        assertEquals(Arrays.asList("image_nature_01_vip.jpg image/jpeg images " + rawSize(bundled.resId),
                "image_nature_02_vip.jpg image/jpeg images " + file.length()), album());

        // Robolectric gap (README): its MediaStore deletes only by row id, so the replacing delete by name throws.
        Throwable[] thrown = new Throwable[1];
        // The exception is thrown on a pool thread that JUnit does not watch. A default handler
        // records it in thrown, and the previous handler is restored in finally so later tests
        // keep it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            WallpaperCatalog.saveToAlbum(bundled);
            // Stops once the handler has recorded something, or after 30 s. If nothing came,
            // thrown[0] stays null and building the trace below throws NullPointerException.
            AppStart.runLooperUntil(() -> thrown[0] != null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The trace must pass through GalleryImageSaver.saveImage into ContentResolver.delete.
        // This ties the exception to the replacing delete and not to some other failure.
        String trace = Arrays.toString(thrown[0].getStackTrace());
        assertTrue(trace, thrown[0] instanceof SecurityException
                && trace.contains("ContentResolver.delete") && trace.contains("GalleryImageSaver.saveImage"));
    }
}
