/*
 * Hides the first-level guide's gesture view when run; GONE also frees the space it took in the
 * layout.
 */
package app.wallpaper.callback.ui;

import android.view.View;

import com.bririlin.wallpaper.pandora.activity.GuideFirstLevelActivity;

/**
 * describe 隐藏视图
 */
public class HideViewRunnable implements Runnable {

    /**
     * guideGestureView must be non-null by the time run is called.
     */
    public final GuideFirstLevelActivity activity;

    public HideViewRunnable(GuideFirstLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.guideGestureView.setVisibility(View.GONE);
    }
}
