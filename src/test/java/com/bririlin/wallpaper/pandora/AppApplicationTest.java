/*
 * Checks that AppApplication's start initializes its libraries only in the main process. The first
 * test lets the start that Robolectric already ran settle, then looks for its effects: static
 * fields, Fresco, a pool thread, Branch's context, and lines logged by the app and by AppMetrica.
 * The second test makes ActivityManager report this pid under a ":remote" name and clears what the
 * first start set. It then calls onCreate again and expects none of those effects.
 */
package com.bririlin.wallpaper.pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.foundation.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    /**
     * Message texts that ShadowLog captured under a tag, in order. Captures accumulate over a
     * test, so the second test compares only entries past its earlier counts.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void mainProcessStartsEverySdkAndTheSubscriptionQuery() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // Gives the start's posted and pooled work 500 ms of app time before anything is checked.
        AppStart.runLooper(500);
        assertEquals(app, AppApplication.appContext);
        assertEquals(android.os.Process.myTid(), AppApplication.mainThreadId);
        assertTrue(ImagePipelineFactory.hasBeenInitialized());
        // AppStartTask ran on the executor's pool and started the subscription query there
        assertTrue(logs("PandoraWallpaper").contains("开始检查当前的订阅状态……"));
        // A thread named by TaskThreadFactory shows that the pool was started.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("TaskExecutor #")));
        assertEquals(app, io.branch.referral.Branch.getInstance().context);
        assertTrue(logs("PandoraWallpaper").contains("Initialized Amplify"));
        assertTrue(logs("AppMetrica").contains("activate with API key YOUR_YANDEX_METRICA_API_KEY"));
        assertTrue(logs("AppMetrica").stream().anyMatch(msg -> msg.startsWith("activity auto tracking")));
    }

    @Test
    public void anotherProcessInitializesNothing() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", android.os.Process.myPid(), null);
        // The only listed process is the package name plus ":remote" with this pid, so the app's
        // process check finds this is not the main process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        // Undoes the first start's state, so the asserts below pass only if onCreate leaves it
        // unset.
        Fresco.shutDown();
        AppApplication.appContext = null;
        AppApplication.mainThreadId = 0;
        int logged = logs("PandoraWallpaper").size();
        int metricaLogged = logs("AppMetrica").size();
        app.onCreate();
        AppStart.runLooper(300);
        assertNull(AppApplication.appContext);
        assertEquals(0, AppApplication.mainThreadId);
        assertFalse(ImagePipelineFactory.hasBeenInitialized());
        List<String> after = logs("PandoraWallpaper");
        after = after.subList(logged, after.size());
        // The expected line includes this thread's id and the application object's string.
        assertTrue(after.contains("不是主进程，不要进行数据初始化！mMainThreadId = [" + android.os.Process.myTid() + "],对象：" + app));
        assertTrue(after.stream().noneMatch(msg -> msg.startsWith("主进程") || msg.contains("Amplify")));
        assertEquals(metricaLogged, logs("AppMetrica").size());
    }
}
