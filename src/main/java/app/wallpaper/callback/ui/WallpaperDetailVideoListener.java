/*
 * Starts the wallpaper detail screen's prepared video looping with sound at full volume, scaled to
 * fill the view by cropping; the activity passed to the constructor is not kept.
 */
package app.wallpaper.callback.ui;

import android.media.MediaPlayer;

import com.bririlin.wallpaper.pandora.activity.WallpaperDetailActivity;

import app.wallpaper.catalog.Logger;

/**
 * describe 设置视频监听器
 */
public class WallpaperDetailVideoListener implements MediaPlayer.OnPreparedListener {

    public WallpaperDetailVideoListener(WallpaperDetailActivity activity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("开始播放视频壁纸！");
        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING); // 设置视频缩放模式
        mp.setLooping(true);
        mp.start();
        mp.setVolume(1.0f, 1.0f); // 设置视频音量
    }
}
