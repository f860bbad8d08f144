package app.wallpaper.model;

import com.bririlin.wallpaper.pandora.R;

///自然壁纸
public interface NatureWallpapers {

    ///和下面的文件名对应
    int imageResIds[] = {
            R.mipmap.details_nature_img_01,
            R.mipmap.details_nature_img_02,
            R.mipmap.details_nature_img_03,
            R.mipmap.details_nature_img_04,
            R.mipmap.details_nature_img_05,
            R.mipmap.details_nature_img_06,
            R.mipmap.details_nature_img_07,
            R.mipmap.details_nature_img_08,
    };


    ///自然壁纸文件名称
    String fileNames[] = {

            "image_nature_01_vip.jpg",
            "image_nature_02_vip.jpg",
            "image_nature_03_free.jpg",
            "image_nature_04_secret.jpg",
            "image_nature_05_vip.jpg",
            "image_nature_06_vip.jpg",
            "image_nature_07_vip.jpg",
            "image_nature_08_secret.jpg",
    };

    ///其他来源
    int rawResIds[] = {
            R.raw.image_big_nature_01_vip,
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };
}
