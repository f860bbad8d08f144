/*
 * Runs the second onboarding screen, which sits on top of a looping preview of the wallpaper
 * video. It takes a video path, a raw resource id and a position from the launching intent. It
 * shows an icon that matches the raw id, along with a clock and a weekday/date line. onStart hands
 * the path to the VideoView with a GuideSecondVideoListener and reveals the step text 1.2 s later.
 * onStop halts playback. Tapping an icon moves on to SubscribeFirstLevelActivity and closes this
 * screen.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bririlin.wallpaper.pandora.R;

import app.core.support.util.AppUtils;
import app.task.TaskExecutor;
import app.screen.ImmersiveActivity;
import app.wallpaper.callback.ui.GuideSecondVideoListener;
import app.wallpaper.catalog.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * UI展示-第二级引导页
 */
public class GuideSecondLevelActivity extends ImmersiveActivity implements View.OnClickListener {
    /**
     * 全局控件变量声明
     */
    public VideoView videoView;
    public View stepArea;
    public TextView stepTitle,stepContent;
    public ImageView leftWallpaper,middleWallpaper,rightWallpaper;
    public TextView timeView;
    public TextView monthView;

    /**
     * 业务逻辑参数
     */
    public String videoPath;
    /**
     * Defaults to 0 when the extra is absent. With 0, initView skips the icon switch, and a middle
     * tap forwards 0 as the id.
     */
    public int rawId;
    /**
     * Never read on this screen. It is only passed on unchanged to the subscribe page.
     */
    public int selectedPosition;

    @Override
    public void onBackPressed() {
        /* 该页面屏蔽返回键 */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_guide_second_level);
        // initData must run before initView, because initView picks the middle icon by switching
        // on rawId.
        initData();
        initView();
        AppUtils.logEvent("GUIDE2_VIEW");
    }

    /**
     * 初始化和业务参数相关数据
     */
    private void initData(){
        //1、获取上一个页面传参过来的视频路径
        if (getIntent() != null){
            // Stays null if the extra is missing. onStart then logs a warning and skips playback
            // instead of failing.
            videoPath = getIntent().getStringExtra("WALLPAPER_VIDEO_PATH");
            rawId = getIntent().getIntExtra("WALLPAPER_VIDEO_RAW_ID", 0);
            selectedPosition = getIntent().getIntExtra("GUIDE_SELECTED_POSITION", 0);
        }
        //2、打印和记录
        Logger.info("onCreate被调用，mVideoPath = 【" + videoPath + "】");
    }

    /**
     * 初始化和视图相关的布局数据
     */
    private void initView(){
        //1、初始化图片View
        videoView = findViewById(R.id.videoPlay);
        stepArea = findViewById(R.id.guideStepArea);
        stepTitle = findViewById(R.id.stepTitle);
        stepContent = findViewById(R.id.stepContent);
        leftWallpaper = findViewById(R.id.guideLeftWallpaper);
        middleWallpaper = findViewById(R.id.guideMiddleWallpaper);
        rightWallpaper = findViewById(R.id.guideRightWallpaper);
        //2、默认显示中间位置的图片（选中的图片）
        leftWallpaper.setVisibility(View.GONE);
        rightWallpaper.setVisibility(View.GONE);
        //3、根据选中的图片的ID，加载相应的图片
        if(rawId != 0){
            switch (rawId){
                case R.raw.video_live_01_vip:
                    middleWallpaper.setImageResource(R.mipmap.guide_icon_astronaut);
                    break;
                case R.raw.video_live_03_free:
                    middleWallpaper.setImageResource(R.mipmap.guide_icon_tunnel);
                    break;
                case R.raw.video_new_09_vip:
                    middleWallpaper.setImageResource(R.mipmap.guide_icon_animation);
                    break;
            }
        }

        //4、时间和日期控件
        timeView = findViewById(R.id.showTime);
        monthView = findViewById(R.id.showMonth);
        //5、绑定事件监听器
        leftWallpaper.setOnClickListener(this);
        middleWallpaper.setOnClickListener(this);
        rightWallpaper.setOnClickListener(this);
        //6、显示步骤标题
        stepTitle.setText(getString(R.string.guide_second_step_title));
        stepContent.setText(getString(R.string.guide_second_step_content));

        //设置当前的时间和月份、星期
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        timeView.setText(format.format(date));
        //设置月份日期和星期
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        String dateStr = dateFormat.format(date);
        //设置星期
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index is 0–6. For example,
        // Wednesday gives 4 − 1 = 3. ary_week therefore needs seven entries starting with Sunday.
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        //首页星期应该显示字符串
        String[] week = getResources().getStringArray(R.array.ary_week);
        monthView.setText(week[index] + "  " +dateStr);

    }

    /**
     * 设置点击监听器
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.guideLeftWallpaper://点击左侧图标，到-订阅页
                openSubscribe(R.raw.video_live_01_vip);
                break;
            case R.id.guideMiddleWallpaper://点击中间图标，到-订阅页
                // Forwards the id received from the intent, not a fixed resource, so the subscribe
                // page replays the same video.
                openSubscribe(rawId);
                break;
            case R.id.guideRightWallpaper://点击右侧图标，到-订阅页
                openSubscribe(R.raw.video_live_02_vip);
                break;
        }
    }

    //到订阅页面
    public final void openSubscribe(int hitId){
        // This local variable shadows the field, so the field keeps the incoming path. The numeric
        // resource id becomes the last path segment of an android.resource URI in this app's
        // package.
        String videoPath = "android.resource://com.bririlin.wallpaper.pandora/" + hitId;
        //跳转-订阅页
        Intent intent = new Intent(GuideSecondLevelActivity.this, SubscribeFirstLevelActivity.class);
        intent.putExtra("WALLPAPER_VIDEO_PATH", videoPath);
        intent.putExtra("WALLPAPER_VIDEO_RAW_ID", hitId);
        intent.putExtra("GUIDE_SELECTED_POSITION", selectedPosition);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so leaving the subscribe page does not
        // return here.
        finish();
    }
    @Override
    public void onStart() {
        super.onStart();
        Logger.info("onStart方法被调用，mVideoPath = 【" + videoPath + "】");
        // A null or empty path and a missing VideoView are both handled by logging and skipping.
        // The step text is still scheduled below in either case.
        if (TextUtils.isEmpty(videoPath)){
            Logger.warn("路径为空，不能播放！");
        }else if(videoView == null){
            Logger.warn("VideoView对象为空对象，不能播放！");
        }else {
            Logger.info("当前视频是否处于播放中，isPlaying = 【" + videoView.isPlaying() + "】,path = 【" + videoPath + "】");
            videoView.setVideoPath(videoPath);
            //视频加载完毕，监听其变化，准备播放视频
            videoView.setOnPreparedListener(new GuideSecondVideoListener(this));
        }
        //1.2s后显示步骤指示文案
        if (stepArea != null && stepArea.getVisibility() == View.GONE){
            TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    stepArea.setVisibility(View.VISIBLE);
                }
            }, 1200L);
        }
    }

    @Override
    public void onStop() {
        Logger.info("正在调用停止播放视频的方法……");
        // Only a video that is currently playing is paused and released. Otherwise nothing is
        // stopped.
        if (videoView != null && videoView.isPlaying()){
            Logger.info("停止正在播放的视频");
            videoView.pause();
            videoView.stopPlayback();
        }
        super.onStop();
    }
}
