/*
 * Shows three guide wallpapers, and 1200 ms after creation reveals the step area and plays an
 * animated gesture GIF through Fresco. It then posts a HideViewRunnable 4500 ms later, about 5700
 * ms after creation. Tapping a wallpaper calls openSecondLevel with that wallpaper's raw video and
 * its position from 1 to 3. That method hides the guide views, starts GuideSecondLevelActivity
 * with the video's resource URI, raw id and position, and finishes this screen. Back does nothing
 * here, and a GUIDE1_VIEW event is logged on each creation.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;

import app.core.support.util.AppUtils;
import app.screen.ImmersiveActivity;
import app.task.TaskExecutor;
import app.wallpaper.callback.ui.HideViewRunnable;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;

/**
 * 引导首页
 */
public class GuideFirstLevelActivity extends ImmersiveActivity implements View.OnClickListener {
    public SimpleDraweeView guideGestureView;
    public ImageView leftWallpaperView;
    public ImageView middleWallpaperView;
    public ImageView rightWallpaperView;
    public View guideStepArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_guide_first_level);
        guideStepArea = findViewById(R.id.guideStepArea);
        guideGestureView = findViewById(R.id.animateGuideGesture);
        leftWallpaperView = findViewById(R.id.guideLeftWallpaper);
        middleWallpaperView = findViewById(R.id.guideMiddleWallpaper);
        rightWallpaperView = findViewById(R.id.guideRightWallpaper);

        //显示引导手势
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                guideStepArea.setVisibility(View.VISIBLE);
                guideGestureView.setVisibility(View.VISIBLE);

                // The asset scheme makes Fresco load the GIF from the app's assets folder.
                Uri laudNewAnimateUri = Uri.parse("asset://android_asset/guide_step_gesture.gif");

                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(laudNewAnimateUri).build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setImageRequest(imageRequest);
                // Passing the old controller lets Fresco reuse it instead of always building a
                // fresh one.
                controllerBuilder.setOldController(guideGestureView.getController());
                // Without auto-play the GIF would stay on its first frame.
                controllerBuilder.setAutoPlayAnimations(true);
                controllerBuilder.setControllerListener(new BaseControllerListener<>());
                AbstractDraweeController draweeController = controllerBuilder.build();
                guideGestureView.setController(draweeController);

                // The delay is counted from when the gesture appears, so it is 4500 ms after that
                // moment, not after onCreate.
                TaskExecutor.getInstance().postToMainDelayed(new HideViewRunnable(GuideFirstLevelActivity.this), 4500);
            }
        }, 1200);


        //设置壁纸点击事件
        leftWallpaperView.setOnClickListener(this);
        middleWallpaperView.setOnClickListener(this);
        rightWallpaperView.setOnClickListener(this);

        //引导页一的加载上报
        AppUtils.logEvent("GUIDE1_VIEW");
    }

    /**
     * 开启二级引导页
     * @param rawId
     * @param position
     */
    public final void openSecondLevel(int rawId, int position){
        // An android.resource URI built from the package name and raw id, which a video player can
        // open; the raw id is also sent on its own.
        String videoPath = "android.resource://com.bririlin.wallpaper.pandora/" + rawId;
        //开始跳转二级引导页
        if (guideStepArea != null) {
            guideStepArea.setVisibility(View.GONE);
        }
        if (guideGestureView != null) {
            guideGestureView.setVisibility(View.GONE);
        }
        Intent intent = new Intent(this, GuideSecondLevelActivity.class);
        intent.putExtra("WALLPAPER_VIDEO_PATH", videoPath);

        intent.putExtra("WALLPAPER_VIDEO_RAW_ID", rawId);
        intent.putExtra("GUIDE_SELECTED_POSITION", position);
        startActivity(intent);
        // Finishing removes this guide from the back stack, so going back from the second level
        // does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Positions 1, 2 and 3 follow the left, middle and right wallpaper views.
        switch (v.getId()){
            case R.id.guideLeftWallpaper:
                //开始跳转二级引导页
                openSecondLevel(R.raw.video_live_03_free, 1);
                break;
            case R.id.guideMiddleWallpaper:
                //开始跳转二级引导页
                openSecondLevel(R.raw.video_live_01_vip, 2);
                break;
            case R.id.guideRightWallpaper:
                //开始跳转二级引导页
                openSecondLevel(R.raw.video_new_09_vip, 3);
                break;
            default:
                break;
        }
    }
}
