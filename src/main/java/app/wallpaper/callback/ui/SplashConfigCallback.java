/*
 * Runs when the remote config fetch finishes: logs whether it is on the main thread and how the
 * fetch went, then marks the fetch as done on the splash activity and asks it to move on.
 */
package app.wallpaper.callback.ui;

import android.os.Process;

import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.activity.SplashActivity;

import app.wallpaper.catalog.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * describe 拉取远程配置数据回调
 */
public class SplashConfigCallback implements OnCompleteListener<Boolean> {
    public final SplashActivity activity;

    public SplashConfigCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> fetchTask) {
        Logger.debug("是否是主线程  =  【" + (Process.myTid() == AppApplication.mainThreadId) + "】");
        if (fetchTask.isSuccessful()) {
            // The Boolean result is read only on success; on failure getResult is never called.
            boolean updated = fetchTask.getResult();
            Logger.debug("Config params updated: "+ updated);
        } else {
            Logger.debug("Fetch Remote Flow Data failed");
        }
        // Set on both success and failure, before navigateNext, so the splash flow continues even
        // when the fetch fails.
        activity.remoteConfigFetched = true;
        SplashActivity.navigateNext(activity);
    }
}
