/*
 * Shows the wallpapers from WallpaperCatalog's static lists in a horizontal ViewPager2 and keeps a
 * type-tab strip and a thumbnail strip in step with the selected page. Each page change stops
 * every player fragment, marks the chosen one and runs updateSecretArea. That method either loads
 * the wallpaper or shows the secret area until a rewarded Unity ad is watched; the unlock is
 * stored in the "SecretAd" SharedPreferences under the wallpaper's fileName. Counted page changes
 * also drive interstitial ads and, past a threshold, a subscription screen. The popup sets the
 * wallpaper and saves it to the album once storage permission is granted.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.service.WallpaperSetService;
import com.bririlin.wallpaper.pandora.widget.MyFontTextView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import app.billing.SubscriptionManager;
import app.screen.ImmersiveActivity;
import app.wallpaper.adapter.ThumbAdapter;
import app.wallpaper.adapter.TypeTabAdapter;
import app.wallpaper.adapter.WallpaperPagerAdapter;
import app.wallpaper.callback.ui.UnityAdsInitListener;
import app.wallpaper.catalog.Logger;
import app.wallpaper.catalog.StoragePermissions;
import app.wallpaper.catalog.WallpaperCatalog;
import app.detail.click.DetailClickHandler;
import app.wallpaper.dialog.WallpaperTypePopup;
import app.wallpaper.model.WallpaperData;
import app.wallpaper.player.WallpaperPlayerFragment;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class DetailActivity extends ImmersiveActivity implements View.OnClickListener {

    /**
     * Page opened when the launching intent carries no "position" extra.
     */
    public static final int DEFAULT_POSITION = 0;

    public RecyclerView typeRecyclerView;

    public TypeTabAdapter typeAdapter = new TypeTabAdapter();

    public WallpaperPagerAdapter pagerAdapter;

    public ViewPager2 viewPager;

    public RelativeLayout rootView;

    // 进入时选中的位置
    public int startPosition;

    public ImageView toHomeButton;

    public View secretArea;

    public MyFontTextView toWatchButton;

    public WallpaperData currentWallpaperData;

    /**
     * Installed as the DetailClickHandler singleton's listener in onCreate and cleared in
     * onDestroy, so the singleton stops referring to this activity once it is destroyed.
     */
    public DetailClickHandler.ClickListener adCallback = new DetailActivityClicks(this);

    //页面切换的计数
    public int clickCount;

    //插页广告播放完成的次数
    public int interstitialShownCount;

    /**
     * Runs on each page selection, including one triggered by onCreate's setCurrentItem; it is
     * where currentWallpaper and currentWallpaperData are assigned, and it moves both strips to
     * match the page.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            Logger.debug("position = [" + position + "]的fragment被选中");

            // The first selection, fired by setCurrentItem(startPosition) in onCreate while
            // lastPosition is still -1, takes the else branch and is not counted.
            if ((lastPosition != -1 || position != startPosition)) {
                clickCount++;
                // Only every third counted change goes on to the ad check: counts 3, 6 and 9
                // qualify, while 4 and 5 do not.
                if (clickCount % 3 == 0) {
                    // Subscribers skip both the interstitial and the subscription screen.
                    if (!SubscriptionManager.getInstance().hasPurchases()) {
                        //如果没有开通vip，才进来播放广告
                        Logger.debug("插页广告已经初始化好了，并且处于需要播放广告的位置，开始播放广告");
                        //开始播放广告
                        if (interstitialShownCount > 3) {
                            //跳转到二级订阅页
                            Intent intent = new Intent(DetailActivity.this, SubscribeSecondLevelActivity.class);
                            // Reached once interstitialShownCount is above 3, that is, after the
                            // fourth finished interstitial; from then on every third counted
                            // change opens the subscription screen and no interstitial plays, so
                            // the count stays above 3 for this activity.
                            startActivity(intent);
                        } else if (UnityAds.isReady("Interstitial_Android") ) {
                            // Shows the ad only if the placement has loaded; otherwise this turn
                            // is lost and the next chance comes three counted changes later.
                            UnityAds.show(DetailActivity.this, "Interstitial_Android");
                        } else {
                            Logger.warn("插页广告没有准备好，不能播放！");
                        }
                    }
                }
            } else {
                Logger.debug("初次进入，不计");
                // Set only here, so after the first uncounted selection lastPosition is never -1
                // again, and every later selection is counted, even a return to startPosition.
                lastPosition = position;
            }

            // Stops every player fragment, not just the previous one, so no earlier page keeps
            // playing; the selected flag is cleared on all of them before the new page's flag is
            // set below.
            for (int i = 0; i < WallpaperCatalog.wallpaperItems.size(); i++) {
                //循环发送停止播放
                WallpaperPlayerFragment wallpaperItem = WallpaperCatalog.wallpaperItems.get(i);
                wallpaperItem.selected = false;
                wallpaperItem.stopVideo();
            }

            // wallpaperItems and wallpapers are read at the same index, so both lists must hold
            // the same wallpapers in the same order.
            currentWallpaper = WallpaperCatalog.wallpaperItems.get(position);
            currentWallpaperData = WallpaperCatalog.wallpapers.get(position);
            //再把选中的给切换
            currentWallpaper.selected = true;

            // Needs currentWallpaper and currentWallpaperData, so it runs only after both are
            // assigned above.
            updateSecretArea();

            // The thumbnail strip is redrawn only when its highlight actually moves, which avoids
            // a full refresh when the highlight already matches the page.
            if (thumbnailAdapter != null && thumbnailAdapter.selectedPosition != position) {
                thumbnailAdapter.selectedPosition = position;
                thumbnailAdapter.notifyDataSetChanged();
            }

            if (thumbnailRecyclerView != null) {
                thumbnailRecyclerView.scrollToPosition(position);
            }

            if (typeAdapter != null) {
                // 如果选择的Item不是同一个，那么久更新
                int selectPosition = WallpaperCatalog.loadWallpapers().get(position).wallpaperType;
                // The tabs follow the page's wallpaperType. For example, swiping from a type-0
                // wallpaper to a type-2 one sets selectedType to 2 and redraws, while swiping
                // within one type leaves the tabs untouched.
                if (typeAdapter.selectedType != selectPosition) {
                    typeAdapter.selectedType = selectPosition;
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    //上一次页面
    public int lastPosition = -1;



    public RecyclerView thumbnailRecyclerView;

    public ThumbAdapter thumbnailAdapter;

    public WallpaperPlayerFragment currentWallpaper;

    /**
     * The same object is added in onCreate and removed in onDestroy, and removal needs that
     * identical instance.
     */
    public final AdsListener adsListener = new AdsListener();

    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    public Boolean testMode = false;

    public WallpaperTypePopup setWallpaperPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_detail);

        Intent intent = getIntent();
        startPosition = intent.getIntExtra("position", DEFAULT_POSITION);

        //添加广告监听器
        UnityAds.addListener(adsListener);
        //初始化广告
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", testMode, new UnityAdsInitListener(this));

        //初始化横向RecyclerView
        rootView = findViewById(R.id.detailRootView);

        typeRecyclerView = findViewById(R.id.typeRecyclerView);

        //设置布局管理器
        LinearLayoutManager typeLinearLayoutManager = new LinearLayoutManager(this);
        typeLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeRecyclerView.setLayoutManager(typeLinearLayoutManager);

        //设置适配器
        typeRecyclerView.setAdapter(typeAdapter);

        typeAdapter.listener = new TypeSelectListener(this);

        //初始化横向RecyclerView
        thumbnailRecyclerView = findViewById(R.id.thumbnailRecyclerView);

        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbnailRecyclerView.setLayoutManager(linearLayoutManager);

        //设置适配器
        thumbnailAdapter = new ThumbAdapter(this, WallpaperCatalog.loadWallpapers());
        // The strip's cursor starts at the opening wallpaper's type, not at startPosition.
        thumbnailAdapter.cursor = WallpaperCatalog.wallpapers.get(startPosition).wallpaperType;
        thumbnailRecyclerView.setAdapter(thumbnailAdapter);

        thumbnailAdapter.listener = new ThumbSelectListener(this);

        viewPager = findViewById(R.id.detailViewPager);
        // 布局为水平
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Asks the pager to keep as many off-screen pages on each side as there are wallpaper
        // fragments, so pages are retained rather than rebuilt while swiping.
        viewPager.setOffscreenPageLimit(WallpaperCatalog.wallpaperItems.size());

        pagerAdapter = new WallpaperPagerAdapter(this);
        // 设置适配器
        viewPager.setAdapter(pagerAdapter);
        // Registered before the setCurrentItem call that ends onCreate, so the opening selection
        // reaches the callback after all views have been looked up.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // 秘密区域
        secretArea = findViewById(R.id.secretArea);
        //点击按钮观看视频
        toWatchButton = findViewById(R.id.toWatchBtn);
        //返回首页按钮
        toHomeButton = findViewById(R.id.detailToHomeClick);

        //设置点击监听
        toWatchButton.setOnClickListener(this);
        toHomeButton.setOnClickListener(this);
        DetailClickHandler.SingletonHolder.instance.listener = adCallback;

        //设置初始位置，不带动画
        viewPager.setCurrentItem(startPosition, false);
    }

    /**
     * 更新秘密区域的状态
     */
    public final void updateSecretArea() {
        // Hidden first, so every outcome below starts from a hidden area and only the locked case
        // makes it visible.
        if (secretArea != null) {
            secretArea.setVisibility(View.GONE);
        }
        // Locked means secret and not purchased; subscribers and non-secret wallpapers load at
        // once. Both currentWallpaperData and currentWallpaper must be non-null here, which the
        // page callback ensures by assigning them first.
        if (currentWallpaperData.isSecret() && !SubscriptionManager.getInstance().hasPurchases()) {
            String key = currentWallpaperData.fileName;
            SharedPreferences sharedPreferences = getSharedPreferences("SecretAd", Context.MODE_PRIVATE);
            // Defaults to false, so a wallpaper with no stored entry counts as not yet unlocked;
            // AdsListener writes true under the same fileName key.
            boolean isWatchAd = sharedPreferences.getBoolean(key, false);
            if (isWatchAd) {
                // 如果为true，说明已经看完了秘密广告了
                currentWallpaper.loadWallpaper();
            }else {
                // 如果还没有看过广告，那就显示出来
                if (secretArea != null) {
                    secretArea.setVisibility(View.VISIBLE);
                }
            }
        }else {
            currentWallpaper.loadWallpaper();
        }
    }

    /**
     * The empty body means the back key does not leave this screen; the home button's finish()
     * closes it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The click listener DetailClickHandler casts to: it hands the fragments' clicks to this activity.
     */
    public static class DetailActivityClicks implements DetailClickHandler.ClickListener {
        public final DetailActivity activity;

        public DetailActivityClicks(DetailActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The type tabs' listener; TypeTabAdapter reaches the activity's thumbnail strip through it.
     */
    public static class TypeSelectListener implements TypeTabAdapter.TypeSelectListener {
        public final DetailActivity activity;

        public TypeSelectListener(DetailActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The thumbnails' listener; the adapters reach the activity's pager through it.
     */
    public static class ThumbSelectListener implements ThumbAdapter.ItemSelectListener {
        public final DetailActivity activity;

        public ThumbSelectListener(DetailActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * An inner class, so it can reach the activity's current wallpaper fields when an ad ends;
     * Unity Ads reports every placement to it, so the finish handler filters by placementId.
     */
    public class AdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            Logger.debug("placementId = [" + placementId + "]");
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Logger.debug("placementId = [" + placementId + "]");
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Only two placements matter: the rewarded one unlocks the current secret wallpaper,
            // and the interstitial one raises interstitialShownCount, which the page callback
            // compares against 3.
            Logger.debug("placementId = [" + placementId + "]");
            // finishState is not read, so this branch runs for any finish of the rewarded
            // placement, and the unlock applies to whichever wallpaper is current when the ad
            // ends.
            if (placementId.equals("Rewarded_Android")) {
                //只有观看的是激励广告才做逻辑处理
                Logger.debug("广告看完了！");
                if (currentWallpaper != null && currentWallpaper.isSecret()) {
                    //更新秘密区域的状态
                    if (secretArea != null) {
                        secretArea.setVisibility(View.GONE);
                    }

                    //加载壁纸
                    currentWallpaper.loadWallpaper();

                    //保存到sp
                    if (currentWallpaperData != null) {
                        // Uses fileName, the same key updateSecretArea reads, so the unlock
                        // persists across visits and no ad is shown again for this wallpaper.
                        String key = currentWallpaperData.fileName;
                        SharedPreferences sharedPreferences = getSharedPreferences("SecretAd", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean(key, true).commit();
                    }else {
                        Logger.warn("当前的壁纸数据对象为空，不能保存数据到sp中");
                    }
                }
            }else if (placementId.equals("Interstitial_Android")){
                //表示插页广告看完，增加计数
                interstitialShownCount++;
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            Logger.debug("message = [" + message + "]");
        }
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            // Unregistered so that page events no longer reach a destroyed activity.
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        DetailClickHandler.SingletonHolder.instance.listener = null;
        // Paired with addListener in onCreate: a closed screen must not unlock its last secret wallpaper.
        UnityAds.removeListener(adsListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detailToHomeClick:
                //如果点击了去首页，就取消所有操作
                finish();
                break;
            case R.id.toWatchBtn:
                //去看看广告按钮
                if (UnityAds.isReady("Rewarded_Android")) {
                    // The result arrives later in AdsListener.onUnityAdsFinish, which hides the
                    // secret area, loads the wallpaper and stores the unlock.
                    UnityAds.show(this, "Rewarded_Android");
                }else {
                    Logger.warn("激励广告没有准备好，不能播放！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until the first page selection; once it is set, re-running the check picks up the
        // current subscription state and any stored unlock.
        if (currentWallpaperData != null) {
            //防止没有及时更新秘密区域
            updateSecretArea();
        }
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置锁屏壁纸
     * @param wallpaperData
     */
    public void setAsLockScreen(WallpaperData wallpaperData){
        if (wallpaperData == null) {
            Logger.error("设置锁屏壁纸时，wallpaperData对象为空！");
            return;
        }
        Logger.debug("点击设置锁屏壁纸,fileName = ["+wallpaperData.fileName+"]");
        // Only images are pushed to the system lock screen here; a video is just saved, and every
        // non-null wallpaper goes through downloadFile below.
        if (!wallpaperData.isVideo()) {
            Logger.debug("如果不是视频，给系统设置锁屏壁纸");
            WallpaperSetService.setWallpaper(wallpaperData,WallpaperManager.FLAG_LOCK);
        }
        downloadFile(wallpaperData);
    }

    /**
     * 保存壁纸
     * */
    @AfterPermissionGranted(10000)
    private void downloadFile(WallpaperData wallpaperData) {
        // Request code 10000 must match the @AfterPermissionGranted value and the check in
        // onRequestPermissionsResult.
        boolean hasPermissions = EasyPermissions.hasPermissions(this, StoragePermissions.permissions);
        if (hasPermissions) {
            // With permission already granted the save happens now; otherwise the rationale dialog
            // is shown, and any save comes from onRequestPermissionsResult.
            WallpaperCatalog.saveToAlbum(wallpaperData);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 10000,
                    StoragePermissions.permissions)
                    .setRationale(getString(R.string.request_permission_content))
                    .setPositiveButtonText(R.string.confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.debug("permissions: = " + permissions.length + ",grantResults: = " + grantResults.length);

        // An empty permissions array leaves this false and nothing is saved; so does any denied
        // permission.
        boolean needSaveFile = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            // grantResults is read at the same index as permissions; for example, [GRANTED,
            // DENIED] ends false and skips the save.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                needSaveFile = false;
            }
        }

        if (needSaveFile) {
            // Saves currentWallpaperData, the wallpaper on the page now showing, because the
            // object given to downloadFile is not kept between the request and this result.
            if (requestCode == 10000) {
                //保存
                WallpaperCatalog.saveToAlbum(currentWallpaperData);
            }
        }
    }


    public final void showSetWallpaperPopup(WallpaperData wallpaperData) {
        // Created once and reused; the listener below is replaced on each call so that its taps
        // act on this call's wallpaperData.
        if(setWallpaperPopup == null) {
            setWallpaperPopup = new WallpaperTypePopup(this);
        }
        setWallpaperPopup.listener = new WallpaperTypePopup.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(View view) {
                switch (view.getId()) {
                    case R.id.setLockScreen:
                        setAsLockScreen(wallpaperData);
                        break;
                    case R.id.setHomeScreen:
                        Logger.debug("点击设置桌面壁纸,path = ["+wallpaperData.fileName+"]");
                        // Home screen only; unlike the lock-screen and both options, nothing is
                        // saved to the album.
                        WallpaperSetService.setWallpaper(wallpaperData,WallpaperManager.FLAG_SYSTEM);
                        break;
                    case R.id.setBoth:
                        Logger.debug("点击设置锁屏和桌面壁纸,path = ["+wallpaperData.fileName+"]");
                        // The two flags OR'd together ask WallpaperSetService to set the home and
                        // lock screens in one call.
                        WallpaperSetService.setWallpaper(wallpaperData,WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                        downloadFile(wallpaperData);
                        break;
                    default:
                        break;
                }
                // Dismissed after any tap, including ids not handled above.
                setWallpaperPopup.dismiss();
            }
        };
        // Anchored to rootView at the bottom edge with no offset.
        setWallpaperPopup.showAtLocation(rootView,
                Gravity.BOTTOM, 0, 0);
    }
}
