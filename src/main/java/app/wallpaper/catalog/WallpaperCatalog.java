/*
 * Builds a catalog of wallpapers from five group classes the first time any lookup needs it, and
 * keeps it in two process-wide static lists. Each WallpaperData is paired with a
 * WallpaperPlayerFragment at the same index. The lookup methods call loadWallpapers first, so they
 * work whether or not a caller has filled the lists, and they fall back to index 0 when nothing
 * matches. saveToAlbum copies one wallpaper into the gallery on a background task, reading either
 * a bundled raw resource or a file in the app's files directory.
 */
package app.wallpaper.catalog;

import android.text.TextUtils;

import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;

import app.wallpaper.model.AbstractWallpapers;
import app.wallpaper.model.AnimeWallpapers;
import app.wallpaper.model.LiveWallpapers;
import app.wallpaper.model.NatureWallpapers;
import app.wallpaper.model.NewWallpapers;
import app.wallpaper.model.WallpaperData;
import app.wallpaper.player.WallpaperPlayerFragment;
import app.task.TaskExecutor;
import app.state.GalleryImageSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperCatalog {
    /**
     * Filled once by loadWallpapers in group order: New (0), Anime (1), Live (2), Nature (3), then
     * Abstract (4), each group in its own array order.
     */
    public static final List<WallpaperData> wallpapers = new ArrayList<>();
    /**
     * Kept index-aligned with wallpapers because both are appended together, so a position from
     * indexOfFileName or indexOfType also picks the matching fragment here.
     */
    public static final List<WallpaperPlayerFragment> wallpaperItems = new ArrayList<>();

    /**
     * 各壁纸对应的图片资源id
     */
    public static final Integer[] previewResIds = new Integer[]{
            R.mipmap.image_new_01_vip,
            R.mipmap.image_new_02_vip,
            R.mipmap.image_new_03_secret,
            R.mipmap.image_anime_01_vip,
            R.mipmap.image_anime_02_vip,
            R.mipmap.image_anime_03_secret,
            R.mipmap.image_live_01_vip,
            R.mipmap.image_live_02_vip,
            R.mipmap.image_live_03_free,
            R.mipmap.image_nature_01_vip,
            R.mipmap.image_nature_02_vip,
            R.mipmap.image_nature_03_free,
            R.mipmap.image_abstract_01_vip,
            R.mipmap.image_abstract_02_secret,
            R.mipmap.image_abstract_03_free,
    };

    /**
     * 壁纸对应的文件名称
     */
    public static final String[] fileNames = new String[]{
            "image_new_06_vip.jpg",
            "image_new_05_vip.jpg",
            "image_new_04_secret.jpg",
            "image_anime_06_vip.jpg",
            "image_anime_07_vip.jpg",
            "image_anime_08_secret.jpg",
            "video_live_01_vip.mp4",
            "video_live_02_vip.mp4",
            "video_live_05_free.mp4",
            "image_nature_01_vip.jpg",
            "image_nature_02_vip.jpg",
            "image_nature_03_free.jpg",
            "image_abstract_01_vip.jpg",
            "image_abstract_04_secret.jpg",
            "image_abstract_06_free.jpg",
    };

    /**
     * Builds entries only while wallpapers is empty, so later calls return the same list without
     * creating new fragments. Each loop runs over its group's imageResIds length and reads
     * fileNames and rawResIds at the same index, so those arrays must be at least that long.
     */
    public static List<WallpaperData> loadWallpapers() {
        if (wallpapers.isEmpty()) {
            for (int i = 0; i < NewWallpapers.imageResIds.length; i++) {
                WallpaperData wallpaperData = new WallpaperData();
                // wallpaperType is the group index (0 to 4), and indexOfType searches on it.
                wallpaperData.wallpaperType = 0;
                wallpaperData.thumbnailResId = NewWallpapers.imageResIds[i];
                wallpaperData.fileName = NewWallpapers.fileNames[i];
                wallpaperData.resId = NewWallpapers.rawResIds[i];
                // The storage key is a fixed group prefix plus the file name, e.g. "a.jpg" in this
                // group gives "Wallpaper/Pandora/New/a.jpg".
                wallpaperData.awsKey = "Wallpaper/Pandora/New/"
                        + NewWallpapers.fileNames[i];
                wallpapers.add(wallpaperData);
                // A fragment is created for every entry up front, not when it is first shown.
                wallpaperItems.add(WallpaperPlayerFragment.newInstance(wallpaperData));
            }

            // The later loops repeat the same steps with the next type number and their own key
            // prefix, so the order of these loops fixes the indexes that indexOfType returns.
            for (int i = 0; i < AnimeWallpapers.imageResIds.length; i++) {
                WallpaperData wallpaperData = new WallpaperData();
                wallpaperData.wallpaperType = 1;
                wallpaperData.thumbnailResId = AnimeWallpapers.imageResIds[i];
                wallpaperData.fileName = AnimeWallpapers.fileNames[i];
                wallpaperData.resId = AnimeWallpapers.rawResIds[i];
                wallpaperData.awsKey = "Wallpaper/Pandora/Anime/"
                        + AnimeWallpapers.fileNames[i];
                wallpapers.add(wallpaperData);
                wallpaperItems.add(WallpaperPlayerFragment.newInstance(wallpaperData));
            }

            for (int i = 0; i < LiveWallpapers.imageResIds.length; i++) {
                WallpaperData wallpaperData = new WallpaperData();
                wallpaperData.wallpaperType = 2;
                wallpaperData.thumbnailResId = LiveWallpapers.imageResIds[i];
                wallpaperData.fileName = LiveWallpapers.fileNames[i];
                wallpaperData.resId = LiveWallpapers.rawResIds[i];
                wallpaperData.awsKey = "Wallpaper/Pandora/Live/"
                        + LiveWallpapers.fileNames[i];
                wallpapers.add(wallpaperData);
                wallpaperItems.add(WallpaperPlayerFragment.newInstance(wallpaperData));
            }

            for (int i = 0; i < NatureWallpapers.imageResIds.length; i++) {
                WallpaperData wallpaperData = new WallpaperData();
                wallpaperData.wallpaperType = 3;
                wallpaperData.thumbnailResId = NatureWallpapers.imageResIds[i];
                wallpaperData.fileName = NatureWallpapers.fileNames[i];
                wallpaperData.resId = NatureWallpapers.rawResIds[i];
                wallpaperData.awsKey = "Wallpaper/Pandora/Nature/"
                        + NatureWallpapers.fileNames[i];
                wallpapers.add(wallpaperData);
                wallpaperItems.add(WallpaperPlayerFragment.newInstance(wallpaperData));
            }

            for (int i = 0; i < AbstractWallpapers.imageResIds.length; i++) {
                WallpaperData wallpaperData = new WallpaperData();
                wallpaperData.wallpaperType = 4;
                wallpaperData.thumbnailResId = AbstractWallpapers.imageResIds[i];
                wallpaperData.fileName = AbstractWallpapers.fileNames[i];
                wallpaperData.resId = AbstractWallpapers.rawResIds[i];
                wallpaperData.awsKey = "Wallpaper/Pandora/Abstract/"
                        + AbstractWallpapers.fileNames[i];
                wallpapers.add(wallpaperData);
                wallpaperItems.add(WallpaperPlayerFragment.newInstance(wallpaperData));
            }
        }

        return wallpapers;
    }

    /**
     * Returns the dimension as a float in pixels, scaled by screen density, read through the
     * application instance's resources, which must already be set.
     */
    public static float getDimen(int resId) {
        return AppApplication.appInstance.getResources().getDimension(resId);
    }

    /**
     * Returns the position of the first entry whose fileName equals the argument exactly
     * (case-sensitive). A null or empty name, or no match, gives 0, the same as a hit on the first
     * wallpaper, so callers can't tell a miss from the first entry.
     */
    public static int indexOfFileName(String fileName) {
        loadWallpapers();
        if (!TextUtils.isEmpty(fileName)) {
            for (int i = 0; i < wallpapers.size(); i++) {
                if (fileName.equals(wallpapers.get(i).fileName)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Matches type against wallpaperType, so this returns the first wallpaper of that group. For
     * example, if New and Anime held 3 entries each, type 2 would give 6. An unknown type gives 0.
     */
    public static int indexOfType(int type) {
        loadWallpapers();
        for (int i = 0; i < wallpapers.size(); i++) {
            if (wallpapers.get(i).wallpaperType == type) {
                return i;
            }
        }

        return 0;
    }

    /**
     * A null wallpaper is only logged. Otherwise the copy runs on TaskExecutor, so this returns
     * before the save happens and reports no result. The mime type is "video/mp4" when isVideo()
     * is true and "image/jpeg" otherwise.
     */
    public static void saveToAlbum(final WallpaperData wallpaper) {
        if (wallpaper == null) {
            Logger.error("WallpaperData对象为空，不能保存数据到相册中");
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A resId of 0 is never a valid Android resource id, so 0 marks a wallpaper with
                // no bundled raw file. Such a wallpaper is looked for in the app's files directory
                // instead.
                if (wallpaper.resId != 0) {
                    InputStream inputStream = AppApplication.appContext
                            .getResources().openRawResource(wallpaper.resId);
                    GalleryImageSaver.saveImage(wallpaper.fileName, inputStream,
                            wallpaper.isVideo() ? "video/mp4" : "image/jpeg");
                } else {
                    // For a file name "a.mp4" this resolves to "<filesDir>/a.mp4". A missing file
                    // is only logged as a warning.
                    String path = AppApplication.appContext
                            .getFilesDir().getPath() + File.separator + wallpaper.fileName;
                    File file = new File(path);
                    if (file.exists()) {
                        InputStream inputStream = null;
                        // The exists check runs first, but the file could still vanish before
                        // opening. That case is caught and printed, and no gallery entry is made.
                        try {
                            inputStream = new FileInputStream(file);
                            GalleryImageSaver.saveImage(wallpaper.fileName, inputStream,
                                    wallpaper.isVideo() ? "video/mp4" : "image/jpeg");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Logger.warn("图片在本地不存在，不能保存的相册中！");
                    }
                }
            }
        });
    }
}
