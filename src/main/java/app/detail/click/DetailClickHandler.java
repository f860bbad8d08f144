/*
 * Routes the detail screen's download and preview clicks to the hosting activity through one
 * shared instance. A click is ignored until the listener is assigned. For the download and preview
 * buttons, a user with no purchase is sent to the subscription screen unless the wallpaper is
 * secret; otherwise the download button opens the set-wallpaper popup and the preview button
 * starts the preview activity.
 */
package app.detail.click;

import android.content.Intent;

import com.bririlin.wallpaper.pandora.R;
import com.bririlin.wallpaper.pandora.activity.DetailActivity;
import com.bririlin.wallpaper.pandora.activity.PreviewWallpaperActivity;
import com.bririlin.wallpaper.pandora.activity.SubscribeSecondLevelActivity;

import app.billing.SubscriptionManager;
import app.wallpaper.catalog.Logger;
import app.wallpaper.model.WallpaperData;

///[单例] 点击分发handler
public class DetailClickHandler {

    ///监听者
    public ClickListener listener;


    /**
     * Declares no methods; dispatchClick only uses the listener after casting it to
     * DetailActivity.DetailActivityClicks.
     */
    public interface ClickListener {
    }


    ///构造方法
    private DetailClickHandler() {

    }

    ///单例
    public static class SingletonHolder {

        /**
         * Created when the holder class is first initialized, which the JVM does once, so every
         * caller shares this instance.
         */
        public static final DetailClickHandler instance = new DetailClickHandler();
    }

    ///抽象点击分发
    public void dispatchClick(int id, boolean isVideo, Object object) {
        if (listener == null) {
            return;
        }

        // The listener must be a DetailActivity.DetailActivityClicks, or this cast throws
        // ClassCastException.
        DetailActivity.DetailActivityClicks activityClicks = (DetailActivity.DetailActivityClicks) listener;

        switch (id) {
            //下载设置壁纸先支付
            case R.id.downloadBtn:
                WallpaperData downloadWallpaperData = (WallpaperData) object;
                // Example: no purchase with "image_new_05_vip.jpg" opens the subscription screen,
                // while "image_new_04_secret.jpg" goes straight to the popup.
                if (!SubscriptionManager.getInstance().hasPurchases() && !downloadWallpaperData.isSecret()) {
                    activityClicks.activity.startActivity(new Intent(activityClicks.activity, SubscribeSecondLevelActivity.class));
                } else {
                    activityClicks.activity.showSetWallpaperPopup(downloadWallpaperData);
                }
                break;

            case R.id.previewBtn:
                WallpaperData previewWallpaperData = (WallpaperData) object;
                //预览得先支付
                if (!SubscriptionManager.getInstance().hasPurchases() && !previewWallpaperData.isSecret()) {
                    activityClicks.activity.startActivity(new Intent(activityClicks.activity, SubscribeSecondLevelActivity.class));
                } else {
                    String path = previewWallpaperData.getPath();
                    Logger.info("点击预览,path = [" + path + "]");
                    Intent intent = new Intent(activityClicks.activity, PreviewWallpaperActivity.class);
                    // Passes the whole model as a Serializable extra under the key
                    // "WallpaperData".
                    intent.putExtra("WallpaperData", previewWallpaperData);
                    activityClicks.activity.startActivity(intent);
                }
                break;
        }

    }


}
