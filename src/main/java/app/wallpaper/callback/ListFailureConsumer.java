/*
 * Logs a failed storage list request as an error under the app's log tag, passing the exception so
 * its stack trace is printed too.
 */
package app.wallpaper.callback;

import android.util.Log;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;

public final class ListFailureConsumer implements Consumer<StorageException> {
    public static final ListFailureConsumer INSTANCE = new ListFailureConsumer();

    @Override
    public final void accept(StorageException error) {
        Log.e("PandoraWallpaper", "List failure", error);
    }
}
