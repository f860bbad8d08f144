/*
 * Handles a successful storage list result by logging how many items came back and then each
 * item's key at info level; it only logs and changes no state.
 */
package app.wallpaper.callback;

import android.util.Log;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageItem;
import com.amplifyframework.storage.result.StorageListResult;

import java.util.Iterator;

public final class ListResultConsumer implements Consumer<StorageListResult> {
    public static final ListResultConsumer INSTANCE = new ListResultConsumer();

    @Override
    public final void accept(StorageListResult storageListResult) {
        Log.i("PandoraWallpaper", "查询成功！size = 【" + storageListResult.getItems().size() + "】");
        // With an empty result the count line reads 0 and the loop logs nothing.
        Iterator<StorageItem> it = storageListResult.getItems().iterator();
        while (it.hasNext()) {
            StorageItem next = it.next();
            Log.i("PandoraWallpaper", "Item: key = 【" + next.getKey() + "】");
        }
    }
}
