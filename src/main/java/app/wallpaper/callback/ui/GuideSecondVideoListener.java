/*
 * Starts a prepared video as a silent, looping background, scaled to fill the view by cropping the
 * overflow rather than leaving bars; the activity passed to the constructor is not kept.
 */
package app.wallpaper.callback.ui;

import android.media.MediaPlayer;

import com.bririlin.wallpaper.pandora.activity.GuideSecondLevelActivity;

import app.wallpaper.catalog.Logger;

/**
 * describe 设置视频监听器
 */
public class GuideSecondVideoListener implements MediaPlayer.OnPreparedListener {

    public GuideSecondVideoListener(GuideSecondLevelActivity activity) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("开始播放视频壁纸！");
        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING); // 设置视频缩放模式
        mp.setLooping(true);
        mp.start();
        // Both channels at 0 keep playback muted.
        mp.setVolume(0, 0); // 设置视频音量
    }
}
