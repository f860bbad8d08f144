/*
 * Holds the main activity so it can serve as the top banner adapter's click listener; no methods
 * are declared here.
 */
package app.wallpaper.callback.ui;

import com.bririlin.wallpaper.pandora.activity.MainActivity;

import app.wallpaper.adapter.TopBannerAdapter;

public class MainBannerClickListener implements TopBannerAdapter.BannerClickListener {

    public final MainActivity activity;

    public MainBannerClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
