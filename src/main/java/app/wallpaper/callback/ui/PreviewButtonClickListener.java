/*
 * Acts on the wallpaper-type popup choice for one previewed wallpaper. The clicked view's id
 * selects between setting both screens, the home screen only, or the lock screen only, and the
 * popup is closed afterwards in every case.
 */
package app.wallpaper.callback.ui;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;

import android.view.View;

import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.PreviewWallpaperActivity;
import com.bririlin.wallpaper.pandora.service.WallpaperSetService;

import app.wallpaper.catalog.Logger;
import app.wallpaper.dialog.WallpaperTypePopup;
import app.wallpaper.model.WallpaperData;

/**
 * describe Preview统一点击监听器
 */
public class PreviewButtonClickListener implements WallpaperTypePopup.OnTypeSelectedListener {

    public final PreviewWallpaperActivity activity;
    public final WallpaperData wallpaper;

    public PreviewButtonClickListener(PreviewWallpaperActivity activity, WallpaperData wallpaper) {
        this.activity = activity;
        this.wallpaper = wallpaper;
    }

    @Override
    public void onTypeSelected(View view) {
        int id = view.getId();
        // For setBoth the two flags are ORed so one call covers lock and home screens, and a
        // download of the wallpaper is also started; setHomeScreen passes only FLAG_SYSTEM and
        // starts no download.
        if (id == R.id.setBoth) {
            Logger.debug("点击设置锁屏和桌面壁纸,fileName = [" + wallpaper.fileName + "]");
            // 设置锁屏和桌面壁纸
            WallpaperSetService.setWallpaper(wallpaper, FLAG_LOCK | FLAG_SYSTEM);
            PreviewWallpaperActivity.startDownload(activity, wallpaper);
        } else if (id == R.id.setHomeScreen) {
            Logger.debug("点击设置桌面壁纸,fileName = [" + wallpaper.fileName + "]");
            WallpaperSetService.setWallpaper(wallpaper, FLAG_SYSTEM); // 桌面
        } else if (id == R.id.setLockScreen) {
            // The lock-screen case goes through the activity's own helper instead of
            // WallpaperSetService, and logs nothing here.
            PreviewWallpaperActivity.setLockScreenWallpaper(activity, wallpaper);
        }

        // Runs for every id, including one that matches no branch, so the popup closes even when
        // nothing was set.
        activity.setWallpaperPopup.dismiss();
    }
}
