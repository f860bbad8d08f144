package app.wallpaper.model;

import com.bririlin.wallpaper.pandora.R;

///最新壁纸资源
public interface NewWallpapers {

    ///和下面的文件名对应
    int imageResIds[] = {
            R.mipmap.details_new_img_01,
            R.mipmap.details_new_img_02,
            R.mipmap.details_new_img_03,
            R.mipmap.details_new_img_04,
            R.mipmap.details_new_img_05,
            R.mipmap.details_new_img_06,
            R.mipmap.details_new_img_07,
            R.mipmap.details_new_img_08,
            R.mipmap.details_new_img_09,
    };


    ///最新壁纸文件名称
    String fileNames[] = {
            "video_new_01_vip.mp4",
            "video_new_02_vip.mp4",
            "video_new_03_vip.mp4",
            "image_new_04_secret.jpg",
            "image_new_05_vip.jpg",
            "image_new_06_vip.jpg",
            "image_new_07_free.jpg",
            "image_new_08_secret.jpg",
            "video_new_09_vip.mp4"
    };

    ///其他来源
    int rawResIds[] = {
            R.raw.video_new_01_vip,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            R.raw.video_new_09_vip

    };

}
