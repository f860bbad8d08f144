/*
 * Shows a subscription offer over a video whose path, together with a guide position, comes from
 * the launch intent. The position chooses which of three sets of analytics events the view, close
 * and subscribe actions report. Tapping the animated subscribe view starts a purchase handled by
 * SubscribeFirstBillingCallback. The close button becomes visible 2000 ms after setup, and the
 * third close tap opens MainActivity. onStart points the VideoView at the path and onStop stops a
 * playing video, so each return to the foreground sets the video up again.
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;

import app.core.support.util.AppUtils;
import app.billing.SubscriptionManager;
import app.screen.ImmersiveActivity;
import app.task.TaskExecutor;
import app.wallpaper.callback.ui.SubscribeFirstBillingCallback;
import app.wallpaper.callback.ui.SubscribeFirstVideoListener;
import app.wallpaper.catalog.Logger;
import app.core.common.widget.TextViewUtils;
import com.facebook.drawee.controller.BaseControllerListener;

/**
 * 订阅第一层级Activity
 *
 */
public class SubscribeFirstLevelActivity extends ImmersiveActivity implements View.OnClickListener {
    public VideoView videoView;
    public SimpleDraweeView subscribeBtnGif;
    public ImageView closeButton;
    public TextView priceText;
    /**
     * Close taps on this instance; it starts at 0 and is never reset.
     */
    public int closeCount;
    public int selectedPosition;
    /**
     * Null when the intent or its extra is missing, which makes onStart skip playback.
     */
    public String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_subscribe_first_level);

        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("WALLPAPER_VIDEO_PATH");
            // Defaults to 0 when the extra is absent. Only positions 1 to 3 report an event in
            // the view, close and subscribe switches, so 0 reports none.
            selectedPosition = getIntent().getIntExtra("GUIDE_SELECTED_POSITION", 0);
        }
        Logger.log("onCreate被调用，mVideoPath = 【" + videoPath + "】,selectedPosition = [" + selectedPosition + "]");
        initView();
    }

    /**
     * With the back key ignored, this page is left only when something calls finish, as the third
     * close tap does.
     */
    @Override
    public void onBackPressed() {
        //do nothing.
    }

    private void initView() {
        videoView = findViewById(R.id.firstSubscribeVideoView);
        subscribeBtnGif = findViewById(R.id.firstSubscribeBtnGif);
        closeButton = findViewById(R.id.closeBtn);
        priceText = findViewById(R.id.subscribeFirstLevelPrice);

        switch (selectedPosition) {
            case 1:
                AppUtils.logEvent("SUBSCRIBE1_VIEW");
                break;
            case 2:
                AppUtils.logEvent("SUBSCRIBE2_VIEW");
                break;
            case 3:
                AppUtils.logEvent("SUBSCRIBE3_VIEW");
                break;
        }

        TextViewUtils.setText(priceText, getString(R.string.subscribe_first_level_price_info));

        // The subscribe control is this auto-playing animated view, and the click listener is
        // attached to it rather than to a plain button.
        Uri gifAssetsUri = Uri.parse("asset://android_asset/btn_bg.gif");
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(gifAssetsUri).build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setImageRequest(request);
        builder.setOldController(subscribeBtnGif.getController());
        builder.setAutoPlayAnimations(true);
        builder.setControllerListener(new BaseControllerListener<>());
        AbstractDraweeController controller = builder.build();
        subscribeBtnGif.setController(controller);

        closeButton.setOnClickListener(this);
        subscribeBtnGif.setOnClickListener(this);

        // Makes the close button visible 2000 ms after initView posts this task.
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 2000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                closeCount++;
                switch (selectedPosition) {
                    case 1:
                        AppUtils.logEvent("SUBSCRIBE1_CLOSE");
                        break;
                    case 2:
                        AppUtils.logEvent("SUBSCRIBE2_CLOSE");
                        break;
                    case 3:
                        AppUtils.logEvent("SUBSCRIBE3_CLOSE");
                        break;
                }
                // The first two taps only report the event, and the third tap opens MainActivity
                // and finishes.
                if (closeCount >= 3) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            case R.id.firstSubscribeBtnGif:
                switch (selectedPosition) {
                    case 1:
                        AppUtils.logEvent("SUBSCRIBE1_SUBCLICK");
                        break;
                    case 2:
                        AppUtils.logEvent("SUBSCRIBE2_SUBCLICK");
                        break;
                    case 3:
                        AppUtils.logEvent("SUBSCRIBE3_SUBCLICK");
                        break;
                }
                // Each tap starts a new purchase flow and registers a new
                // SubscribeFirstBillingCallback for this activity.
                SubscriptionManager.getInstance().startPurchase(this).addListener(new SubscribeFirstBillingCallback(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart方法被调用，mVideoPath = 【" + videoPath + "】");
        // A null or empty path ends here, so the VideoView is never given a source.
        if (TextUtils.isEmpty(videoPath)) {
            Logger.warn("路径为空，不能播放！");
            return;
        }
        if (videoView == null) {
            Logger.warn("VideoView对象为空对象，不能播放！");
            return;
        }
        Logger.log("当前视频是否处于播放中，isPlaying = 【" + videoView.isPlaying() + "】,path = 【" + videoPath + "】");
        // The source is set on every onStart because onStop may have called stopPlayback;
        // SubscribeFirstVideoListener receives the prepared event.
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new SubscribeFirstVideoListener(this));
    }

    @Override
    public void onStop() {
        Logger.log("onStop方法被调用，mVideoPath = 【" + videoPath + "】");
        Logger.log("正在调用停止播放视频的方法……");
        // Only a video that is playing is paused and then released with stopPlayback.
        if (videoView != null && videoView.isPlaying()) {
            Logger.log("停止正在播放的视频");
            videoView.pause();
            videoView.stopPlayback();
        }
        super.onStop();
    }
}
