package app.wallpaper.catalog;

import android.util.Log;

/**
 * The app's log: every message goes to android.util.Log under one tag.
 */
public class Logger {
    public static final String TAG = "PandoraWallpaper";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
