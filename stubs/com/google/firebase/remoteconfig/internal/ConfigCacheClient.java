// Stand-in for Firebase Remote Config's ConfigCacheClient: holds one container in memory.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Memory only; the real client also stores the container in a file.
 */
public class ConfigCacheClient {
    private ConfigContainer container;

    public synchronized ConfigContainer getBlocking() {
        return container;
    }

    public synchronized Task<ConfigContainer> get() {
        return Tasks.forResult(container);
    }

    public synchronized Task<ConfigContainer> put(ConfigContainer value) {
        container = value;
        return Tasks.forResult(value);
    }

    public synchronized void clear() {
        container = null;
    }
}
