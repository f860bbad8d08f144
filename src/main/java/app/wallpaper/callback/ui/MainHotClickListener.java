/*
 * Holds the main activity so it can serve as the hot wallpaper adapter's click listener; no
 * methods are declared here.
 */
package app.wallpaper.callback.ui;

import com.bririlin.wallpaper.pandora.activity.MainActivity;

import app.wallpaper.adapter.HotWallpaperAdapter;

public class MainHotClickListener implements HotWallpaperAdapter.HotClickListener {

    public final MainActivity activity;

    public MainHotClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
