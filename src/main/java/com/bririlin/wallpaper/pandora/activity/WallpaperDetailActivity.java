/*
 * Shows a screen that plays a wallpaper preview video with an animated subscribe button and a
 * close button. onCreate reads the video path from the launching Intent, binds the views, and
 * loads the button animation through Fresco. It also schedules the close button to appear after
 * two seconds. onStart hands the video (or a bundled default) to the VideoView on every start, and
 * onStop pauses and releases playback. A tap on subscribe starts a purchase, the page closes only
 * on the third tap of the close button, and the back key is ignored.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;

import app.core.common.widget.TextViewUtils;
import app.core.support.util.AppUtils;
import app.billing.SubscriptionManager;
import app.screen.ImmersiveActivity;
import app.task.TaskExecutor;
import app.wallpaper.callback.ui.WallpaperDetailBillingCallback;
import app.wallpaper.callback.ui.WallpaperDetailVideoListener;
import app.wallpaper.catalog.Logger;

/**
 * 壁纸详情页，播放预览视频并提供订阅按钮
 */
public class WallpaperDetailActivity extends ImmersiveActivity implements View.OnClickListener {

    /**
     * Set in onCreate and read in onStart and onStop, so it holds no player state of its own
     * between a stop and the next start.
     */
    public VideoView videoView;

    /**
     * Stays null when the Intent lacks the extra, and onStart then plays the bundled default
     * video.
     */
    public String videoPath;
    public ImageView closeButton;
    public SimpleDraweeView subscribeButton;

    public TextView priceText;
    /**
     * Only counts close taps for the current instance; the activity being recreated starts the
     * count from zero again.
     */
    public int closeClickCount;

    public static final int INITIAL_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_wallpaper_detail);

        //从启动的Intent中获取携带的参数
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("WALLPAPER_VIDEO_PATH");
        }
        videoView = findViewById(R.id.wallpaperVideoPlay);
        closeButton = findViewById(R.id.closeWallpaperDetail);

        // A SimpleDraweeView is used so Fresco can decode and show the GIF from the assets folder.
        subscribeButton = findViewById(R.id.secondSubscribeBtnGif);
        priceText = findViewById(R.id.wallpaperDetailPrice);

        AppUtils.logEvent("SUBSCRIBE4_VIEW");
        TextViewUtils.setText(priceText, getString(R.string.subscribe_first_level_price_info));
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("asset://android_asset/subscribe_button.gif"))
                .build();
        // setOldController lets Fresco reuse the view's existing controller instead of building
        // state from scratch, and tap-to-retry reloads the GIF if decoding fails.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(subscribeButton.getController())
                .setTapToRetryEnabled(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        subscribeButton.setController(controller);
        closeButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        // After 2000 ms on the main thread the close button is shown, but only if it is still
        // GONE; a layout that already shows it is left unchanged.
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override public void run() {
                if (closeButton != null && closeButton.getVisibility() == View.GONE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 2000L);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("onStart方法被调用，mVideoPath = 【" + videoPath + "】");
        String path = videoPath;
        if (TextUtils.isEmpty(videoPath)) {
            // The resource URI is built from a hard-coded package name plus the raw resource id,
            // so it resolves only while that string matches the app's package.
            path = "android.resource://com.bririlin.wallpaper.pandora/" + R.raw.wallpaper_video_default;
        }

        //需要一个VideoView对象，加载需要播放的视频文件
        if (videoView == null) {
            Logger.error("VideoView对象为空对象，不能播放！");
        } else {
            //播放视频之前判断当前播放状态
            Logger.info("当前视频是否处于播放中，isPlaying = 【"
                    + videoView.isPlaying() +"】,path = 【" + path + "】");
            // Called on every onStart because onStop releases the player; returning from the
            // background therefore reloads the video from the beginning.
            videoView.setVideoPath(path);
            // Playback is not started here; starting is left to the prepared listener, which is
            // given this activity.
            videoView.setOnPreparedListener(new WallpaperDetailVideoListener(this));
        }
    }

    /**
     * 如果退到后台，暂停播放
     */
    @Override
    public void onStop() {
        Logger.info("onStop方法被调用，mVideoPath = 【" + videoPath + "】");
        Logger.info("正在调用停止播放视频的方法……");
        // Only a video that is currently playing is paused and released; an unprepared or already
        // paused one is left as is.
        if (videoView != null && videoView.isPlaying()) {
            Logger.info("停止正在播放的视频");
            videoView.pause();
            videoView.stopPlayback();
        }
        super.onStop();
    }

    /**
     * 物理返回按钮不响应
     */
    @Override
    public void onBackPressed() {
        //不做任何操作，点击关闭按钮，关闭当前页面
    }

    @Override public void onClick(View view) {
        // The fields are reassigned on every click by looking the views up again in the current
        // layout.
        closeButton = findViewById(R.id.closeWallpaperDetail);
        subscribeButton = findViewById(R.id.secondSubscribeBtnGif);
        switch (view.getId()) {
            case R.id.closeWallpaperDetail:
                // Each tap increments the count and logs an event; for example, taps one and two
                // only log, and the third reaches finish().
                closeClickCount++;
                AppUtils.logEvent("SUBSCRIBE4_CLOSE");
                //点击三次后关闭当前页面
                if (closeClickCount >= 3) {
                    finish();
                }
                break;
            case R.id.secondSubscribeBtnGif:
                AppUtils.logEvent("SUBSCRIBE4_SUBCLICK");
                // The purchase flow gets this activity as its host, and its outcome is delivered
                // to the callback built around the same activity.
                SubscriptionManager.getInstance().startPurchase(this)
                        .addListener(new WallpaperDetailBillingCallback(this));
                break;
            default:
                break;
        }
    }
}
