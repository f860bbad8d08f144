// Stand-in for Amplify's StorageDownloadFileOptions; only the defaults are used.
package com.amplifyframework.storage.options;

public final class StorageDownloadFileOptions {
    private static final StorageDownloadFileOptions DEFAULTS = new StorageDownloadFileOptions();

    private StorageDownloadFileOptions() {
    }

    public static StorageDownloadFileOptions defaultInstance() {
        return DEFAULTS;
    }
}
