/*
 * Plays a video file as a muted, looping live wallpaper, and offers static helpers that set video
 * or still-image wallpapers. Video paths travel through the default SharedPreferences key
 * WALLPAPER_FILE_PATH. setWallpaper writes the key first. Then, if this service is already the
 * live wallpaper, it sends a broadcast whose receiver in each running engine re-reads the key and
 * calls playVideo. Otherwise it opens the system live-wallpaper screen, and the new engine reads
 * the key in onSurfaceCreated. Still images go straight to WallpaperManager, and any playback
 * failure clears the wallpaper back to the system default.
 */
package com.bririlin.wallpaper.pandora.service;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;

import app.core.support.util.AppUtils;
import app.wallpaper.catalog.Logger;
import app.wallpaper.model.WallpaperData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 设置动态视频壁纸的Service
 */
public class WallpaperSetService extends WallpaperService {

    public static final int INITIAL_VALUE = 0;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperVideoEngine();
    }


    /**
     * 视频壁纸的引擎类
     * 播放器的播放主要在这里面进行
     */
    public class WallpaperVideoEngine extends WallpaperService.Engine {

        /**
         * Created in onSurfaceCreated and released and nulled in onSurfaceDestroyed; playVideo and
         * onVisibilityChanged do nothing while it is null.
         */
        public MediaPlayer mediaPlayer;
        /**
         * Set false on every reset and true in onPrepared, so visibility changes only call start
         * or pause on a prepared player.
         */
        public boolean prepared = false;

        public WallpaperVideoEngine() {
            Logger.debug("VideoSetEngine构造方法初始化");
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {

            Logger.debug("onCreate");
            super.onCreate(surfaceHolder);
            //注册广播接收者
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pandora.action_SET_WALLPAPER");
            // Each engine instance registers its own receiver, so if several engines are running,
            // one broadcast makes every one of them reload the video.
            registerReceiver(setWallpaperReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            Logger.debug("onDestroy");
            // Unregisters the receiver that onCreate registered, so it relies on onCreate having
            // run for this engine.
            super.onDestroy();
            //取消广播接收
            unregisterReceiver(setWallpaperReceiver);
        }

        /**
         * 该方法时WallpaperService.Engine中定义的一个回调方法
         * 用于接受在当期壁纸的窗口hold被创建之后的调用
         *
         * @param surfaceHolder 当前窗口的SurfaceHolder对象
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.debug("onSurfaceCreated");
            super.onSurfaceCreated(surfaceHolder);
            //新创建一个MediaPlayer对象
            mediaPlayer = new MediaPlayer();
            // Reads the path saved by setWallpaper; if none was ever saved this is null and
            // playVideo clears the wallpaper.
            String videoPath = PreferenceManager.getDefaultSharedPreferences(WallpaperSetService.this)
                    .getString("WALLPAPER_FILE_PATH", null);
            playVideo(videoPath);
        }

        /**
         * 自定义一个播放器的方法，将播放器初始化放在里面，并且设置播放
         */
        public final void playVideo(String videoPath) {
            // An empty or null path resets to the system default wallpaper instead of leaving a
            // blank surface.
            if (TextUtils.isEmpty(videoPath)) {
                //清除壁纸
                clearCurrentWallpaper();
                Logger.error("play video wallpaper exception,video file path is null");
            } else {
                if (mediaPlayer != null) {
                    // reset returns the player to idle so a new data source can be set, which also
                    // makes a broadcast switch replace the old video; prepared goes false so
                    // visibility changes cannot restart the old one.
                    mediaPlayer.reset();
                    prepared = false;
                    //开始初始化播放器
                    try {
                        mediaPlayer.setOnPreparedListener(
                                new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // Playback starts as soon as preparation ends, whether or
                                        // not the wallpaper is visible at that moment.
                                        prepared = true;
                                        //准备完毕直接开始播放
                                        mp.start();
                                    }
                                });
                        // Any completion of playback is treated like a failure and resets to the
                        // system default wallpaper.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                Logger.info("设置视频壁纸，播放完成！videoPath = 【"
                                        + videoPath + "】");
                                //清除壁纸
                                clearCurrentWallpaper();
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Logger.info("设置视频壁纸，MediaPlayer播放失败！videoPath = 【"
                                        + videoPath + "】");
                                //清除壁纸
                                clearCurrentWallpaper();
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call the completion listener as well.
                                return true;
                            }
                        });
                        // Looping and the surface binding are set before preparation, so the first
                        // decoded frames already go to the wallpaper surface.
                        mediaPlayer.setLooping(true);
                        //将该MediaPlayer和SurfaceView的Surface绑定起来
                        mediaPlayer.setSurface(this.getSurfaceHolder().getSurface());
                        //设置MediaPlayer的静音
                        if (mediaPlayer != null) {
                            // Volume zero on both channels keeps the wallpaper silent.
                            mediaPlayer.setVolume(0.0F, 0.0F);
                        }
                        // The stored string is parsed as a URI and preparation runs
                        // asynchronously, so this method returns before onPrepared fires; an
                        // IOException from setDataSource lands in the catch below.
                        mediaPlayer.setDataSource(WallpaperSetService.this.getApplicationContext(),
                                Uri.parse(videoPath));

                        //播放异步准备方法
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        // If setDataSource throws, the player stays unprepared and prepared stays
                        // false, so later visibility changes do nothing; the wallpaper is cleared,
                        // as on a player error.
                        e.printStackTrace();
                        clearCurrentWallpaper();
                    }

                }
            }
        }


        /**
         * 当前壁纸引擎对用户可见或者不可见的状况发生改变时调用该方法
         * 可见时继续播放，不可见时暂停播放
         *
         * @param visible 当前界面是否可见
         */
        @Override
        public void onVisibilityChanged(boolean visible) {

            Logger.debug("onVisibilityChanged，visible = 【"
                    + visible + "】");
            // Before preparation completes, visibility changes are ignored, and onPrepared starts
            // playback on its own.
            if (prepared) {
                if (visible) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }
            }

        }

        /**
         * 当壁纸引擎的窗口hold被销毁时，该方法被调用，释放MediaPlayer对象
         *
         * @param holder 引擎当前的窗口Hold对象
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Logger.debug("onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                // stop is called only on a playing player; release frees it, and nulling the field
                // stops a later broadcast from touching a released player.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * 接收设置壁纸的广播，使得壁纸引擎播放新的视频壁纸
         */
        public BroadcastReceiver setWallpaperReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra names the kind of request; only the change-wallpaper value triggers a
                // reload.
                String param = intent.getStringExtra("PARAM_SET_WALLPAPER");
                // A broadcast without the extra matches no case.
                switch (param == null ? "" : param) {
                    case "SET_WALLPAPER_PARAM_TYPE_CHANGE_WALLPAPER":
                        //设置新的视频壁纸
                        String videoPath = PreferenceManager.getDefaultSharedPreferences(WallpaperSetService.this)
                                .getString("WALLPAPER_FILE_PATH", null);
                        // The path is read again because setWallpaper stores it before
                        // broadcasting; apply updates the in-memory preferences at once, so a
                        // reader in the same process sees the new value.
                        playVideo(videoPath);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /*-----------------------------以下是静态帮助方法-----------------------------------*/

    /**
     * 设置壁纸
     * 视频壁纸通过广播或者拉起系统的动态壁纸配置页面进行设置，
     * 静态壁纸直接通过WallpaperManager进行设置
     *
     * @param wallpaper 目标壁纸
     * @param flag      壁纸类型
     */
    public static void setWallpaper(final WallpaperData wallpaper, int flag) {

        WallpaperManager instance = WallpaperManager.getInstance(AppApplication.appContext);
        WallpaperInfo wallpaperInfo = instance.getWallpaperInfo();
        // getWallpaperInfo returns null when the current wallpaper is not a live wallpaper, so the
        // name is empty and a video request takes the picker branch.
        String serviceName = wallpaperInfo != null ? wallpaperInfo.getServiceName() : "";
        Logger.info("serviceName = [" + serviceName + "]");
        //做一次安全检查，检查当前的壁纸文件路径是否有效
        if (null == wallpaper || TextUtils.isEmpty(wallpaper.getUri())) {
            clearCurrentWallpaper();
            throw new IllegalArgumentException("wallpaper file path is null");
        }
        if (wallpaper.isVideo()) {
            // Compared against this class's fully qualified name; if the class were renamed, every
            // video request would go to the picker instead of the broadcast.
            if ("com.bririlin.wallpaper.pandora.service.WallpaperSetService".equals(serviceName)) {
                //目前的壁纸已经是定制的动态视频壁纸，直接发送广播切换
                //将需要设置的视频壁纸换置入SharedPreferences中
                String wallpaperFilePath = wallpaper.getUri();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.appContext);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("WALLPAPER_FILE_PATH", wallpaperFilePath);
                editor.apply();
                // The path is saved before the broadcast so the receiver reads the new value.
                Intent intent = new Intent();
                intent.setAction("com.pandora.action_SET_WALLPAPER");
                intent.putExtra("PARAM_SET_WALLPAPER",
                        "SET_WALLPAPER_PARAM_TYPE_CHANGE_WALLPAPER");
                AppApplication.appContext.sendBroadcast(intent);
            } else {
                //目前的壁纸不是定制的动态视频壁纸，拉起系统的动态壁纸配置页面
                //将需要设置的视频壁纸换置入SharedPreferences中
                String wallpaperFilePath = wallpaper.getUri();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppApplication.appContext);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("WALLPAPER_FILE_PATH", wallpaperFilePath);
                editor.apply();
                // The system preview screen for this service opens with the component preselected,
                // and the user still has to confirm. NEW_TASK is needed because it starts from the
                // application context rather than an activity.
                Intent liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                liveWallpaperIntent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(AppApplication.appContext, WallpaperSetService.class));
                liveWallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.appContext.startActivity(liveWallpaperIntent);
            }
        } else {
            // On API 24 and later the permission is only logged; the result does not stop the
            // attempt below.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                boolean allowed = instance.isSetWallpaperAllowed();
                Logger.info("当前机器是否允许设置壁纸，isAllowedSet = 【" + allowed + "】");
            }
            try {
                // From API 24 the overloads take flag, which picks home or lock screen. A resId of
                // 0 means the image comes from the file at getUri; otherwise the drawable resource
                // is used.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    //这个方法只有在7.0之后才能使用
                    if (wallpaper.resId == 0) {
                        // try-with-resources closes the file stream once WallpaperManager has read
                        // it.
                        try (FileInputStream stream = new FileInputStream(new File(wallpaper.getUri()))) {
                            // No crop hint is passed and backup is disabled; only the flag varies
                            // between calls.
                            instance.setStream(
                                    stream,
                                    null,
                                    false,
                                    flag);
                        }
                    } else {
                        instance.setResource(wallpaper.resId, flag);
                    }
                } else {
                    if (wallpaper.resId == 0) {
                        try (FileInputStream stream = new FileInputStream(new File(wallpaper.getUri()))) {
                            instance.setStream(stream);
                        }
                    } else {
                        // Older versions ignore flag. The toast after this block shows only when
                        // flag equals FLAG_SYSTEM, so a lock-screen request here changes the home
                        // screen without a toast.
                        instance.setResource(wallpaper.resId);
                    }
                }
                // 设置成功后弹出提示
                if (flag == WallpaperManager.FLAG_SYSTEM)
                    AppUtils.showToast(AppApplication.appContext.getString(R.string.set_wallpaper_success));
            } catch (FileNotFoundException e) {
                // A missing file or write failure is only printed; the caller gets no signal and
                // no toast is shown.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除当前壁纸，恢复系统默认壁纸
     */
    public static void clearCurrentWallpaper() {
        try {
            // Resets to the system default wallpaper; when called from the engine this also drops
            // the video live wallpaper.
            WallpaperManager.getInstance(AppApplication.appContext).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
