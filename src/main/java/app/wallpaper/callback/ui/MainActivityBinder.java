package app.wallpaper.callback.ui;

import com.bririlin.wallpaper.pandora.activity.MainActivity;

import app.wallpaper.adapter.TopBannerAdapter;

/**
 * Top banner click listener bound to the given MainActivity.
 */
public class MainActivityBinder implements TopBannerAdapter.BannerClickListener {

    public final MainActivity activity;

    public MainActivityBinder(MainActivity activity) {
        this.activity = activity;
    }
}
