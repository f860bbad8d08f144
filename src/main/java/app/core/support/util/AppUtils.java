package app.core.support.util;

import android.widget.Toast;

import com.google.foundation.app.AppApplication;
import com.yandex.metrica.YandexMetrica;

import app.task.TaskExecutor;

/**
 * Event reporting and toasts shared by the screens.
 */
public class AppUtils {

    public static void logEvent(String event) {
        YandexMetrica.reportEvent(event);
    }

    public static void showToast(final String message) {
        // Toasts need the main thread; callers may be on a worker thread.
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppApplication.appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
