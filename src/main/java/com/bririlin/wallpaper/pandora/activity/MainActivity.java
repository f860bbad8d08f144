/*
 * Builds the home screen from three parts. The first is an auto-rotating three-image banner whose
 * first image depends on subscription status. The second is a three-column grid of preview images
 * from WallpaperCatalog.previewResIds. The third is a set of tab buttons, each opening
 * DetailActivity at a catalog position. isVip is read before the banner is built, because
 * getBannerImages chooses the first image from it. onResume re-checks the subscription, reloads
 * banner data only when the status changed, and refreshes three fixed grid items. Banner looping
 * is started in onStart, stopped in onStop and released in onDestroy.
 */
package com.bririlin.wallpaper.pandora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bririlin.wallpaper.pandora.R;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.util.BannerUtils;

import app.billing.SubscriptionManager;
import app.screen.ImmersiveActivity;
import app.wallpaper.adapter.HotWallpaperAdapter;
import app.wallpaper.adapter.TopBannerAdapter;
import app.wallpaper.callback.ui.MainBannerClickListener;
import app.wallpaper.callback.ui.MainHotClickListener;
import app.wallpaper.catalog.WallpaperCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * UI展示-首页
 */
public class MainActivity extends ImmersiveActivity implements View.OnClickListener {

    /**
     * 业务常量参数
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * 全局控件变量声明
     */
    public ImageView homeClick,detailClick;
    /**
     * These four tabs do not switch content in place. Each one opens the detail page at a
     * different catalog position.
     */
    public TextView abstractTab,animeTab,liveTab,natureTab;

    /**
     * Banner壁纸
     */
    public Banner banner;//顶部视图
    public TopBannerAdapter bannerAdapter;
    public RecyclerView hotWallpaperList;
    public HotWallpaperAdapter wallpaperAdapter;//Hot壁纸列表

    /**
     * 业务逻辑相关变量
     */
    public boolean isVip;

    @Override
    public void onBackPressed() {
        /* 该页面屏蔽返回键 */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveBar();
        setContentView(R.layout.activity_main);

        // Must come before the banner setup, since getBannerImages reads isVip to choose the first
        // image.
        initData();

        //1、初始化顶部图标
        homeClick = findViewById(R.id.mainHomeClick);
        detailClick = findViewById(R.id.mainDetailClick);

        //2、Tab切换组件
        abstractTab = findViewById(R.id.wallpaperAbstract);
        liveTab = findViewById(R.id.wallpaperLive);
        animeTab = findViewById(R.id.wallpaperAnime);
        natureTab = findViewById(R.id.wallpaperNature);

        //3、初始化顶部组件
        banner = findViewById(R.id.mainTopBanner);
        List<Integer> data = getBannerImages();
        bannerAdapter = new TopBannerAdapter(this,data);
        banner.setAdapter(bannerAdapter);
        //4、设置指示器
        banner.setIndicator(new CircleIndicator(this));//使用-圆圈（默认）
        banner.setIndicatorSelectedColorRes(R.color.indicator_select);//选中的颜色
        banner.setIndicatorNormalColorRes(R.color.indicator_normal);//未选中的颜色
        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);//位置
        // Each catalog dimension is passed through dp2px, so it is used as a dp count. The same
        // value sets both the width and the selected width of the indicator dots.
        banner.setIndicatorSpace(BannerUtils.dp2px(WallpaperCatalog.getDimen(R.dimen.quark_dp_2)));
        banner.setIndicatorMargins(new IndicatorConfig.Margins(BannerUtils.dp2px(WallpaperCatalog.getDimen(R.dimen.quark_dp_15))));
        banner.setIndicatorWidth(BannerUtils.dp2px(WallpaperCatalog.getDimen(R.dimen.quark_dp_3)),
                BannerUtils.dp2px(WallpaperCatalog.getDimen(R.dimen.quark_dp_3)));
        //5、设置间隔时间毫秒
        banner.setLoopTime(3000);
        //6、是否自动轮播
        banner.isAutoLoop(true);
        //7、添加点击监听
        bannerAdapter.listener = new MainBannerClickListener(this);
        //8、Hot壁纸推荐
        hotWallpaperList = findViewById(R.id.hotWallpaperShow);
        //创建3列的表格布局
        GridLayoutManager layout = new GridLayoutManager(this,3);
        hotWallpaperList.setLayoutManager(layout);
        ArrayList<Integer> list = new ArrayList<>();
        // Copies the catalog array into a boxed list in the same order, so grid position i shows
        // previewResIds[i].
        for (int i = 0; i < WallpaperCatalog.previewResIds.length; i++) {
            list.add(WallpaperCatalog.previewResIds[i]);
        }
        wallpaperAdapter = new HotWallpaperAdapter(this,list);
        hotWallpaperList.setAdapter(wallpaperAdapter);
        wallpaperAdapter.listener = new MainHotClickListener(this);

        //9、设置监听Click事件
        homeClick.setOnClickListener(this);
        detailClick.setOnClickListener(this);
        abstractTab.setOnClickListener(this);
        liveTab.setOnClickListener(this);
        animeTab.setOnClickListener(this);
        natureTab.setOnClickListener(this);
    }

    private void initData(){
        isVip = SubscriptionManager.getInstance().hasPurchases();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainDetailClick://列表详情
                // DEFAULT_POSITION opens the detail page at index 0, the first catalog entry.
                openDetail(DEFAULT_POSITION);
                break;
            case R.id.wallpaperAbstract://抽象详情
                // Each tab passes its own type code to WallpaperCatalog.indexOfType and opens the
                // detail page at the position it returns.
                openDetail(WallpaperCatalog.indexOfType(4));
                break;
            case R.id.wallpaperLive://动态详情
                openDetail(WallpaperCatalog.indexOfType(2));
                break;
            case R.id.wallpaperAnime://动漫详情
                openDetail(WallpaperCatalog.indexOfType(1));
                break;
            case R.id.wallpaperNature://自然详情
                openDetail(WallpaperCatalog.indexOfType(3));
                break;
        }
    }

    /**
     * 跳转-详情页
     * @param wallpaperIndex 壁纸index
     */
    public final void openDetail(int wallpaperIndex){
        Intent intent = new Intent(MainActivity.this,DetailActivity.class);
        // DetailActivity receives the start index under the key "position".
        intent.putExtra("position",wallpaperIndex);
        startActivity(intent);
    }

    /**
     * 获取Banner图片数据信息
     */
    public final List<Integer> getBannerImages(){
        List<Integer> data = new ArrayList<>();
        // Only the first banner image depends on subscription status. The list always holds
        // exactly three images.
        if (isVip){
            data.add(R.mipmap.wallpaper_banner_img1);
        }else {
            data.add(R.mipmap.home_banner_3day);
        }
        data.add(R.mipmap.wallpaper_banner_img2);
        data.add(R.mipmap.wallpaper_banner_img3);
        return data;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (banner != null){
            banner.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //订阅状态变化时刷新Banner数据
        if (isVip != SubscriptionManager.getInstance().hasPurchases()){
            // The status is queried again rather than reusing the value just compared.
            isVip = SubscriptionManager.getInstance().hasPurchases();
            if(banner != null){
                banner.setDatas(getBannerImages());
            }
        }

        if (wallpaperAdapter != null){
            // Runs on every resume, regardless of the subscription check. Only grid items 2, 5 and
            // 13 are rebound; the other grid items are left as they are.
            wallpaperAdapter.notifyItemChanged(2);
            wallpaperAdapter.notifyItemChanged(5);
            wallpaperAdapter.notifyItemChanged(13);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null){
            banner.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (banner != null){
            banner.destroy();
        }
    }

}
