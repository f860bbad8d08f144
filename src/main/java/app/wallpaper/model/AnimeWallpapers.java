package app.wallpaper.model;

import com.bririlin.wallpaper.pandora.R;

///动漫壁纸接口
public interface AnimeWallpapers {

    ///和下面的文件名对应
    int imageResIds[] = {
            R.mipmap.details_anime_img_01,
            R.mipmap.details_anime_img_02,
            R.mipmap.details_anime_img_03,
            R.mipmap.details_anime_img_04,
            R.mipmap.details_anime_img_05,
            R.mipmap.details_anime_img_06,
            R.mipmap.details_anime_img_07,
            R.mipmap.details_anime_img_08,
    };


    ///文件名称
    String fileNames[] = {
            "video_anime_01_vip.mp4",
            "video_anime_02_vip.mp4",
            "video_anime_03_vip.mp4",
            "video_anime_04_secret.mp4",
            "video_anime_05_free.mp4",
            "image_anime_06_vip.jpg",
            "image_anime_07_vip.jpg",
            "image_anime_08_secret.jpg"

    };

    ///其他来源
    int rawResIds[] = {
            R.raw.video_anime_01_vip,
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };
}
