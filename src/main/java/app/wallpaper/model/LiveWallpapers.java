package app.wallpaper.model;

import com.bririlin.wallpaper.pandora.R;

///实况壁纸接口
public interface LiveWallpapers {

    ///和下面的文件名对应
    int imageResIds[] = {
            R.mipmap.details_live_img_01,
            R.mipmap.details_live_img_02,
            R.mipmap.details_live_img_03,
            R.mipmap.details_live_img_04,
            R.mipmap.details_live_img_05,
            R.mipmap.details_live_img_06,
            R.mipmap.details_live_img_07,
            R.mipmap.details_live_img_08,
    };


    ///实况壁纸文件名称
    String fileNames[] = {
            "video_live_01_vip.mp4",
            "video_live_02_vip.mp4",
            "video_live_03_vip.mp4",
            "video_live_04_secret.mp4",
            "video_live_05_free.mp4",
            "video_live_06_vip.mp4",
            "video_live_07_vip.mp4",
            "video_live_08_secret.mp4",
    };


    ///其他来源
    int rawResIds[] = {
            R.raw.video_live_01_vip,
            R.raw.video_live_02_vip,
            0,
            0,
            R.raw.video_live_03_free,
            0,
            0,
            0,
    };
}
