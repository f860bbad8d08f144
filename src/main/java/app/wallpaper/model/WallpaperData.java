/*
 * Serializable model of one wallpaper, passed through Bundles and Intent extras. Its type checks
 * read only the file name's "_secret." marker and ".mp4" suffix, and its paths prefer the built-in
 * resource over a file in the app's files directory.
 */
package app.wallpaper.model;

import android.text.TextUtils;

import com.google.foundation.app.AppApplication;

import java.io.File;
import java.io.Serializable;

///壁纸模型
public class WallpaperData implements Serializable {

    ///文件名称
    public String fileName;
    ///内置资源id
    public int resId;
    ///aws key
    public String awsKey;
    public int wallpaperType;
    public int thumbnailResId;

    ///获取路径，内置静态图片使用res://
    public String getPath() {
        boolean isRawPath = resId != 0 && !isVideo();

        if (resId != 0) {
            if (isRawPath) {
                return "res://com.bririlin.wallpaper.pandora/" + resId;
            } else {
                return "android.resource://com.bririlin.wallpaper.pandora/" + resId;
            }
        } else {
            // Example: resId 0 with "image_nature_03_free.jpg" gives
            // <filesDir>/image_nature_03_free.jpg.
            return AppApplication.appContext.getFilesDir().getPath() + File.separator + fileName;
        }
    }

    ///获取路径 uri
    public String getUri() {
        if (resId != 0) {
            return "android.resource://com.bririlin.wallpaper.pandora/" + resId;
        } else {
            return AppApplication.appContext.getFilesDir().getPath() + File.separator + fileName;
        }
    }

    ///是否是密壁纸
    public boolean isSecret() {
        return !TextUtils.isEmpty(fileName) && fileName.contains("_secret.");
    }

    ///是否是视频壁纸
    public boolean isVideo() {
        // Case-sensitive, so ".MP4" counts as an image.
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(".mp4");
    }
}
