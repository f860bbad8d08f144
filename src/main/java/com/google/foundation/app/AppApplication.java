/*
 * Sets up app-wide statics and SDKs, but only in the app's main process. The constructor publishes
 * the instance. onCreate finds the current process name by matching its pid against the running
 * processes. When that name equals the package name, it stores the main thread id and application
 * context, initializes Fresco, runs AppStartTask, enables Branch, configures Amplify with Cognito
 * auth and S3 storage, and activates Yandex Metrica. Other processes of the app skip all of this.
 */
package com.google.foundation.app;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.branch.referral.Branch;

import app.screen.AppStartTask;
import app.task.TaskExecutor;
import app.wallpaper.catalog.Logger;

import com.facebook.drawee.backends.pipeline.Fresco;

public class AppApplication extends MultiDexApplication {
    // 单例对象
    public static AppApplication appInstance;
    // 主线程的id
    public static int mainThreadId = 0;
    // 获取整个应用程序的上下文
    public static Context appContext;

    /**
     * Set in the constructor, before onCreate runs, so appInstance exists as soon as the
     * Application object does.
     */
    public AppApplication() {
        super();
        appInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 判断当前进程是否是Main进程

        /*1 如果当前的进程是Main进程  进行Main进程中的数据初始化*/
        String packageName = this.getApplicationInfo().packageName;
        Context context = this.getApplicationContext();
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Stays empty if no running process matches the pid, and the main-process branch is then
        // skipped.
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        if (packageName.equals(processName)) {
            // onCreate runs on the process's main thread, so myTid here gives that thread's id.
            mainThreadId = android.os.Process.myTid();

            Logger.debug("主进程，进行主进程中的数据初始化！mMainThreadId = ["+mainThreadId+"],对象："+this);
            appContext = getApplicationContext();
            Fresco.initialize(this);
            TaskExecutor.getInstance().executeTask(this, new AppStartTask());
            Branch.enableLogging();
            Branch.getAutoInstance(this);
            initAmplify();
            initYandexMetrica();
        }else{
            Logger.debug("不是主进程，不要进行数据初始化！mMainThreadId = ["+android.os.Process.myTid()+"],对象："+this);
        }
    }

    /**
     * 初始化amplify
     */
    public final void initAmplify() {
        try {
            // add this line, to include the Auth plugin
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.configure(getApplicationContext());
            Logger.info("Initialized Amplify");
        } catch (AmplifyException error) {
            // The failure is only logged, and startup continues with Amplify unconfigured.
            Logger.error("Could not initialize Amplify! error: \n " + Log.getStackTraceString(error));
        }
    }



    /**
     * 初始化YandexMetrica
     */
    public final void initYandexMetrica() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        // Auto tracking takes the Application itself so that it can follow activity lifecycles.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
