package app.wallpaper.model;

import com.bririlin.wallpaper.pandora.R;

///抽象壁纸接口
public interface AbstractWallpapers {


    ///和下面的文件名对应
    int imageResIds[] = {
            R.mipmap.details_abstract_img_01,
            R.mipmap.details_abstract_img_02,
            R.mipmap.details_abstract_img_03,
            R.mipmap.details_abstract_img_04,
            R.mipmap.details_abstract_img_05,
            R.mipmap.details_abstract_img_06,
            R.mipmap.details_abstract_img_07,
            R.mipmap.details_abstract_img_08
    };

    ///抽象壁纸文件名称
    String fileNames[] = {
            "image_abstract_01_vip.jpg",
            "image_abstract_02_vip.jpg",
            "image_abstract_03_vip.jpg",
            "image_abstract_04_secret.jpg",
            "image_abstract_05_vip.jpg",
            "image_abstract_06_free.jpg",
            "image_abstract_07_vip.jpg",
            "image_abstract_08_secret.jpg",
    };


    ///其他来源
    int rawResIds[] = {
            R.raw.image_big_abstract_01_vip,
            0,
            0,
            0,
            0,
            0,
            0,
            0,

    };
}
