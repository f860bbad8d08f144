/*
 * Starts the first-level subscribe screen's prepared video as a muted, looping background, scaled
 * to fill the view by cropping; the activity passed to the constructor is not kept.
 */
package app.wallpaper.callback.ui;

import android.media.MediaPlayer;

import com.bririlin.wallpaper.pandora.activity.SubscribeFirstLevelActivity;

import app.wallpaper.catalog.Logger;

/**
 * describe 一级订阅页-视频壁纸-设置视频监听器
 */
public class SubscribeFirstVideoListener implements MediaPlayer.OnPreparedListener {

    public SubscribeFirstVideoListener(SubscribeFirstLevelActivity activity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("开始播放视频壁纸！");
        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING); // 设置视频缩放模式
        mp.setLooping(true);
        mp.start();
        mp.setVolume(0, 0); // 设置视频音量
    }
}
