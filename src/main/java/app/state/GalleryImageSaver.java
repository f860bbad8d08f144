/*
 * Saves an image or video from an InputStream into the device's shared media collection, choosing
 * the collection by MIME type. saveImage first describes the entry. On Android Q and later it
 * gives a relative DCIM path; on older versions it creates the DCIM/Wallpaper folder and gives an
 * absolute file path. It then deletes every existing row with the same display name and inserts a
 * new row. Finally it copies the bytes into that row's output stream, closes the streams and posts
 * a "saved" toast to the main thread.
 */
package app.state;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.foundation.app.AppApplication;
import com.bririlin.wallpaper.pandora.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.task.TaskExecutor;
import app.core.support.util.AppUtils;
import app.wallpaper.catalog.Logger;

public class GalleryImageSaver {
    private static final String albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Wallery";
    /**
     * Ends with a separator, so appending a file name gives a full path such as
     * .../DCIM/Wallpaper/name.jpg.
     */
    public static final String albumDir_before_Q = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Wallpaper" + File.separator;

    /**
     * Writes the stream to the shared media store under filename and closes the given stream. The
     * "saved" message is posted unless reading or writing failed.
     */
    public static void saveImage(final String filename, InputStream bufferedInputStream, String mimeType) {

        final ContentValues values = new ContentValues();
        ContentResolver resolver = AppApplication.appContext.getContentResolver();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        /**
         * RELATIVE_PATH：是相对路径不是绝对路径
         *      DCIM是系统文件夹
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android Q及以上

            // RELATIVE_PATH is only understood from Q on; older versions instead get the absolute
            // DATA path set in the else branch.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

            Logger.debug("DIRECTORY_DCIM = [" + Environment.DIRECTORY_DCIM + "]");
        } else {
            File saveFile = new File(albumDir_before_Q);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }

            String path = albumDir_before_Q + filename;
            Logger.debug("path = " + path);
            values.put(MediaStore.MediaColumns.DATA, path);
        }

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Any MIME type containing "video/", such as "video/mp4", goes to the video collection; an
        // empty or null type stays with images.
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("video/")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor cursor = null;

        // remove existing entries with the same display name
        try {
            // The name is passed as a selection argument, so it is matched exactly and never
            // parsed as SQL.
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{filename}, null);
            int count;
            if ((count = cursor.getCount()) > 0) {
                // Deleting the same-named rows first lets the saved file take the place of earlier
                // entries with that name.
                int deleteCount = resolver.delete(uri, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{filename});

                Logger.debug("查询到，fileName = 【" + filename + "】的信息已经存在的数量，count = 【" + count + "】,已经删除的数量，deleteCount = 【" + deleteCount + "】");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * 参数：其实就是保存到content数据，相当于值和键，
         *     DISPLAY_NAME为键，fileName为值，
         *     后面的MIME_TYPE同理
         * */
        Uri mUri = resolver.insert(uri, values);
        // When insert returns no URI, nothing is written and only the input stream is closed; the
        // toast below is still posted.
        if (mUri != null) {
            BufferedInputStream bis = new BufferedInputStream(bufferedInputStream);

            OutputStream os = null;
            BufferedOutputStream bos = null;

            try {
                /**
                 * 通过Uri对象来实现File文件的操作。
                 * openOutputStream（Uri url）返回一个OutputStream用于写数据
                 * */

                os = resolver.openOutputStream(mUri);
                if (os != null) {
                    bos = new BufferedOutputStream(os);
                    int len;
                    byte[] buff = new byte[1024];
                    len = bis.read(buff);
                    // read returns -1 at end of stream, which ends the loop; each chunk of up to
                    // 1024 bytes is flushed as soon as it is written.
                    while (len >= 0) {
                        bos.write(buff, 0, len);
                        bos.flush();
                        len = bis.read(buff);
                    }
                }

                Logger.info("名称为：【" + filename + "】的文件保存成功！");
            } catch (FileNotFoundException e) {
                Logger.error("保存图片到相册中，出现文件找不到的异常，fileName = [" + filename + "] \n" + Log.getStackTraceString(e));
                e.printStackTrace();
                // Returning from a catch skips the toast, though the finally block still closes
                // all three streams.
                return;
            } catch (IOException e) {
                Logger.error("保存图片到相册中，出现IO异常，fileName = [" + filename + "] \n" + Log.getStackTraceString(e));
                e.printStackTrace();
                return;
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // Closing the buffered wrapper also closes the stream the caller passed in.
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            Logger.debug("当该文件已经保存在相册中时，Uri对象是空的");
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The toast is posted to the main thread because showing it is UI work, while the copy
        // above runs on the calling thread.
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {

                AppUtils.showToast(AppApplication.appContext.getString(R.string.saved));
            }
        });
    }
}
