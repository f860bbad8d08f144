// Stand-in for Amplify's StorageItem: one stored object.
package com.amplifyframework.storage;

public final class StorageItem {
    private final String key;

    public StorageItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
