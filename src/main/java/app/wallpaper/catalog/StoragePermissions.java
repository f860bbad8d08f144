/*
 * Groups the external storage write and read permission names into one public array.
 */
package app.wallpaper.catalog;

import android.Manifest;

public class StoragePermissions {
    public static final String[] permissions =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
}
