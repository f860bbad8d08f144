// Stand-in for Amplify's Storage category: hands each call to the configured storage plugin.
package com.amplifyframework.storage;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.options.StorageDownloadFileOptions;
import com.amplifyframework.storage.result.StorageDownloadFileResult;
import com.amplifyframework.storage.result.StorageListResult;
import com.amplifyframework.storage.result.StorageTransferProgress;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;

import java.io.File;

/**
 * Unlike Amplify's Storage category, list and downloadFile here return nothing, so a caller gets
 * no operation handle to cancel a transfer.
 */
public final class StorageCategory {
    private AWSS3StoragePlugin plugin;

    public synchronized void setPlugin(AWSS3StoragePlugin plugin) {
        this.plugin = plugin;
    }

    private synchronized AWSS3StoragePlugin plugin() {
        if (plugin == null) {
            throw new IllegalStateException("Storage category is not configured.");
        }
        return plugin;
    }

    public void list(String path, Consumer<StorageListResult> onSuccess, Consumer<StorageException> onError) {
        plugin().list(path, onSuccess, onError);
    }

    public void downloadFile(String key, File local, StorageDownloadFileOptions options,
                             Consumer<StorageTransferProgress> onProgress,
                             Consumer<StorageDownloadFileResult> onSuccess,
                             Consumer<StorageException> onError) {
        plugin().downloadFile(key, local, options, onProgress, onSuccess, onError);
    }
}
