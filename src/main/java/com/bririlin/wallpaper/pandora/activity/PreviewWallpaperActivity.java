/*
 * Previews a single WallpaperData that arrives as the serializable "WallpaperData" extra, over a
 * clock and date overlay. A video wallpaper plays in a VideoView: its source is attached in
 * onStart and released in onStop. An image is loaded once by Fresco into a SimpleDraweeView. The
 * set button opens a reusable WallpaperTypePopup bound to a PreviewButtonClickListener. The static
 * helpers let other classes apply a lock-screen wallpaper and save to the album through this
 * activity. Saving checks storage permissions and either saves right away or asks for them with
 * request code 10000, finishing in onRequestPermissionsResult.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.service.WallpaperSetService;

import app.screen.ImmersiveActivity;
import app.wallpaper.callback.ui.PreviewButtonClickListener;
import app.wallpaper.callback.ui.PreviewVideoListener;
import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.StoragePermissions;
import app.wallpaper.catalog.WallpaperCatalog;
import app.wallpaper.dialog.WallpaperTypePopup;
import app.wallpaper.model.WallpaperData;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * UI展示-预览页
 */
public class PreviewWallpaperActivity extends ImmersiveActivity implements View.OnClickListener {

    /**
     * 全局控件变量声明
     */
    public VideoView videoView;
    public TextView timeView;
    public TextView monthView;
    public SimpleDraweeView imageView;
    public ImageView setWallpaperButton,backButton;
    /**
     * Created on the first tap and reused afterwards. Only its listener is replaced on later taps.
     */
    public WallpaperTypePopup setWallpaperPopup;//选择弹窗
    public RelativeLayout rootView;

    /**
     * 业务参数变量声明
     */
    public WallpaperData wallpaperData;

    /**
     * onBackPressed重写方法
     */
    @Override
    public void onBackPressed() {
        /* 该页面屏蔽返回键 */
    }

    /**
     * onCreate生命周期方法
     * @param savedInstanceState 用来判断是否是第一次创建该Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1、设置全屏沉浸式
        setupImmersiveBar();
        //2、设置布局内容
        setContentView(R.layout.activity_preview_wallpaper);
        //3、初始化数据
        initData();
        //4、初始化视图和布局
        initView();
    }

    /**
     * 初始化业务逻辑相关的参数数据
     */
    private void initData(){
        //1、获取传递进来的壁纸数据
        if (getIntent() != null){
            // The extra is required. The log line below and initView both dereference
            // wallpaperData without a null check.
            wallpaperData = (WallpaperData) getIntent().getSerializableExtra("WallpaperData");
        }
        //2、打印和记录
        Logger.info("onCreate被调用，fileName = 【" + wallpaperData.fileName + "】," +
                "isVideo = [" + wallpaperData.isVideo() + "]");
    }

    /**
     * 初始化视图和布局
     */
    private void initView(){
        //1、初始化View控件
        rootView = findViewById(R.id.previewPageRootView);
        videoView = findViewById(R.id.videoPlay);
        imageView = findViewById(R.id.showImage);
        timeView = findViewById(R.id.showTime);
        monthView = findViewById(R.id.showMonth);
        setWallpaperButton = findViewById(R.id.setWallpaper);
        backButton = findViewById(R.id.backDetail);
        //2、设置监听器
        setWallpaperButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //3、设置时间和日期/星期
        //设置时间
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        timeView.setText(format.format(date));
        //设置月份日期和星期
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        String dateStr = dateFormat.format(date);
        //设置星期
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, giving index 0–6. For example, Friday gives 6 − 1
        // = 5 in ary_week.
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        //首页星期应该显示字符串
        String[] week = getResources().getStringArray(R.array.ary_week);
        monthView.setText(week[index] + "  " +dateStr);
        //4、初始化/显示壁纸。isVideo()判断壁纸是视频还是图片
        if (wallpaperData.isVideo()){
            //如果是视频壁纸，显示VideoView，隐藏SimpleDraweeView
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            //如果是图片，显示SimpleDraweeView，隐藏VideoView
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Logger.info("显示图片：filePath = 【" + wallpaperData.getPath() + "】");
            //开始加载图片：有资源ID的按URI解析，否则按本地文件加载
            Uri photoUri;
            // Inside this branch isVideo() is false. A non-zero resId makes getPath() parse as a
            // URI; otherwise it is treated as a local file path.
            if (wallpaperData.resId != 0 && !wallpaperData.isVideo()) {
                photoUri = Uri.parse(wallpaperData.getPath());
            } else {
                photoUri = Uri.fromFile(new File(wallpaperData.getPath()));
            }
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(photoUri).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(request);
            // Passing the old controller lets Fresco reuse the view's existing controller instead
            // of always building a new one.
            builder.setOldController(imageView.getController());
            // Animated images start playing as soon as they load, without further calls.
            builder.setAutoPlayAnimations(true);
            builder.setControllerListener(new BaseControllerListener<>());
            AbstractDraweeController controller = builder.build();
            imageView.setController(controller);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backDetail:
                finish();
                break;
            case R.id.setWallpaper:
                if (setWallpaperPopup == null) {
                    setWallpaperPopup = new WallpaperTypePopup(this);
                }
                // A new listener is set on every tap, so the popup always acts on this screen's
                // wallpaperData.
                setWallpaperPopup.listener = new PreviewButtonClickListener(this,wallpaperData);
                //显示在底部
                setWallpaperPopup.showAtLocation(rootView, Gravity.BOTTOM,0,0);
                break;
        }
    }

    //权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("permissions: = " + permissions.length + ",grantResults: = " + grantResults.length);
        // Starts false when the arrays are empty and true otherwise. Any single denied result then
        // clears it. For example, with two permissions where the second is denied, it ends false.
        boolean allGranted = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // The code 10000 matches the request made in downloadFile. It saves the wallpaperData
        // field, not the data argument that downloadFile received.
        if (allGranted && requestCode == 10000) {
            WallpaperCatalog.saveToAlbum(wallpaperData);
        }
    }

    /**
     * 申请权限，已授权时存入相册
     */
    @AfterPermissionGranted(10000)
    private void downloadFile(WallpaperData data) {
        //请求权限
        String[] perms = StoragePermissions.permissions;
        // If the permissions are already held, the wallpaper is saved at once and no dialog is
        // shown.
        if (EasyPermissions.hasPermissions(this, perms)) {
            WallpaperCatalog.saveToAlbum(data);
            // Without this return, the code would also show a rationale dialog with confirm and
            // cancel buttons, requesting the permissions under code 10000.
            return ;
        }
        //要申请的权限
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 10000, perms).setRationale(getString(R.string.request_permission_content))
                .setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).build());
    }

    /**
     * 开启下载，存入相册
     */
    public static void startDownload(PreviewWallpaperActivity activity, WallpaperData data){
        // This public static wrapper lets listeners in other packages reach the private
        // downloadFile.
        activity.downloadFile(data);
    }

    /**
     * 设置锁屏壁纸
     */
    public static void setLockScreenWallpaper(PreviewWallpaperActivity activity,WallpaperData data){
        Logger.info("点击设置锁屏壁纸," + "fileName = [" + data.fileName + "]");
        //2、如果是图片，给系统设置锁屏壁纸
        if(!data.isVideo()) {
            Logger.info("如果不是视频，给系统设置锁屏壁纸");
            // FLAG_LOCK applies the image to the lock screen only, leaving the home screen
            // wallpaper unchanged.
            WallpaperSetService.setWallpaper(data, WallpaperManager.FLAG_LOCK);
        }
        //3.下载（保存）壁纸
        startDownload(activity, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("onStart方法被调用，fileName = 【" + wallpaperData.fileName + "】");
        // Video playback uses getUri(), while images are loaded from getPath().
        if (wallpaperData.isVideo()){
            // A null or empty URI, or a missing VideoView, is logged and playback is skipped.
            String path = wallpaperData.getUri();
            if (TextUtils.isEmpty(path)){
                Logger.warn("路径为空，不能播放！");
            }else if(videoView == null){
                Logger.warn("VideoView对象为空对象，不能播放！");
            }else {
                Logger.info("当前视频是否处于播放中，isPlaying = 【" + videoView.isPlaying() + "】,path = 【" + path + "】");
                videoView.setVideoPath(path);
                //视频加载完毕，监听其变化，准备播放视频
                videoView.setOnPreparedListener(new PreviewVideoListener(this));
            }
        }
    }

    @Override
    public void onStop() {
        if (videoView != null && videoView.isPlaying()){
            Logger.info("停止正在播放的视频");
            videoView.pause();
            videoView.stopPlayback();
            // Clearing the prepared listener detaches PreviewVideoListener from the stopped video.
            // This happens only when the video was still playing.
            videoView.setOnPreparedListener(null);
        }
        super.onStop();
    }
}
