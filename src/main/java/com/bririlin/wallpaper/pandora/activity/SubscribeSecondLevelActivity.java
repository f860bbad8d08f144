/*
 * Shows the second subscription offer over a bundled raw video, with an animated subscribe view
 * and a close button that becomes visible 2000 ms after setup. Each analytics event is prefixed B-
 * when the remote config value to_next_flow is SecondFlow and A- otherwise, and getFlowType
 * supplies that value. Subscribing starts a purchase handled by SubscribeSecondBillingCallback.
 * The third close tap finishes the page without opening another one. The back key is ignored.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;

import app.core.support.util.AppUtils;
import app.screen.ImmersiveActivity;
import app.task.TaskExecutor;
import app.wallpaper.callback.ui.SubscribeSecondBillingCallback;
import app.wallpaper.callback.ui.SubscribeSecondVideoListener;
import app.billing.SubscriptionManager;
import app.wallpaper.catalog.Logger;
import app.core.common.widget.TextViewUtils;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * 订阅推荐页面Activity
 *
 */
public class SubscribeSecondLevelActivity extends ImmersiveActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public VideoView videoView;
    public SimpleDraweeView subscribeBtnGif;
    public ImageView closeButton;
    public TextView priceText;
    /**
     * Close taps on this instance; taps 1 and 2 only report an event, and tap 3 also finishes.
     */
    public int closeCount;
    /**
     * Holds the to_next_flow value; getFlowType treats an empty value as not yet read.
     */
    public String flowType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_subscribe_second_level);
        initView();
    }

    @Override
    public void onBackPressed() {
        //do nothing.
    }

    private void initView() {
        videoView = findViewById(R.id.wallpaperVideoPlay);
        closeButton = findViewById(R.id.closeWallpaperDetail);
        subscribeBtnGif = findViewById(R.id.secondSubscribeBtnGif);
        priceText = findViewById(R.id.wallpaperDetailPrice);
        // SecondFlow gives the B- view event, and every other value gives the A- one.
        switch (getFlowType()){
            case "SecondFlow":
                AppUtils.logEvent("B-SUBSCRIBE4_VIEW");
                break;
            default:
                AppUtils.logEvent("A-SUBSCRIBE4_VIEW");
                break;
        }

        TextViewUtils.setText(priceText, getString(R.string.subscribe_first_level_price_info));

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

        // Only a GONE button is made visible after 2000 ms, so a button left INVISIBLE would stay
        // hidden.
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeButton != null && closeButton.getVisibility() == View.GONE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 2000L);
    }

    /**
     * Reads to_next_flow from the FirebaseRemoteConfig singleton on first use and keeps it; an
     * empty result is not kept, so later calls query again.
     */
    public final String getFlowType(){
        if(TextUtils.isEmpty(flowType)){
            flowType = FirebaseRemoteConfig.getInstance().getString("to_next_flow");
        }
        return flowType;
    }

    @Override
    public void onClick(final View v) {
        closeButton = findViewById(R.id.closeWallpaperDetail);
        subscribeBtnGif = findViewById(R.id.secondSubscribeBtnGif);

        switch (v.getId()) {
            case R.id.closeWallpaperDetail:
                closeCount++;
                switch (getFlowType()){
                    case "SecondFlow":
                        AppUtils.logEvent("B-SUBSCRIBE4_CLOSE");
                        break;
                    default:
                        AppUtils.logEvent("A-SUBSCRIBE4_CLOSE");
                        break;
                }
                // Unlike the first-level page, the third tap only finishes and starts no other
                // activity.
                if(closeCount >= 3){
                    finish();
                }
                break;
            case R.id.secondSubscribeBtnGif:
                switch (getFlowType()){
                    case "SecondFlow":
                        AppUtils.logEvent("B-SUBSCRIBE4_SUBCLICK");
                        break;
                    default:
                        AppUtils.logEvent("A-SUBSCRIBE4_SUBCLICK");
                        break;
                }
                // Each tap starts a new purchase flow and attaches a new
                // SubscribeSecondBillingCallback for this activity.
                SubscriptionManager.getInstance().startPurchase(this).addListener(new SubscribeSecondBillingCallback(this));
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();

        Logger.log("onStart方法被调用");
        if (videoView == null) {
            Logger.warn("VideoView对象为空对象，不能播放！");
        } else {
            Logger.log("当前视频是否处于播放中，isPlaying = 【" + videoView.isPlaying() + "】,path = 【" + "android.resource://com.bririlin.wallpaper.pandora/" + R.raw.pop_video + "】");
            // The android.resource URI, built from the package name and the raw resource id, plays
            // the bundled pop_video; it is set on every onStart because onStop may have stopped
            // playback.
            videoView.setVideoPath("android.resource://com.bririlin.wallpaper.pandora/" + R.raw.pop_video);
            videoView.setOnPreparedListener(new SubscribeSecondVideoListener(this));
        }
    }

    @Override
    public void onStop() {
        Logger.log("onStop方法被调用");
        Logger.log("正在调用停止播放视频的方法……");
        // As on the first-level page, only a video that is playing is paused and released.
        if (videoView != null && videoView.isPlaying()) {
            Logger.log("停止正在播放的视频");
            videoView.pause();
            videoView.stopPlayback();
        }
        super.onStop();
    }
}
