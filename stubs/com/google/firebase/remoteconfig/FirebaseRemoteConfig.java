// Stand-in for Firebase Remote Config (server): defaults, fetched and activated values kept in
// memory; the fetch handler reads a local replacement of the server.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.google.foundation.app.AppApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static FirebaseRemoteConfig instance;
    public final Context context;
    public final Executor executor;
    public final ConfigCacheClient fetchedConfigsCache, activatedConfigsCache, defaultConfigsCache;
    public final ConfigFetchHandler fetchHandler;
    public final ConfigMetadataClient metadataClient;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        executor = EXECUTOR;
        fetchedConfigsCache = new ConfigCacheClient();
        activatedConfigsCache = new ConfigCacheClient();
        defaultConfigsCache = new ConfigCacheClient();
        metadataClient = new ConfigMetadataClient(context.getSharedPreferences("frc_metadata", Context.MODE_PRIVATE));
        fetchHandler = new ConfigFetchHandler(executor, fetchedConfigsCache, metadataClient);
    }

    /** One per application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = AppApplication.appInstance;
        // A new instance with empty caches replaces the old one whenever
        // AppApplication.appInstance changes; the real Remote Config is tied to the default
        // FirebaseApp instead.
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** The activated value, else the default, else "". */
    public String getString(String key) {
        for (ConfigCacheClient values : new ConfigCacheClient[]{activatedConfigsCache, defaultConfigsCache}) {
            ConfigContainer container = values.getBlocking();
            if (container != null && container.configsJson.has(key)) {
                return container.configsJson.optString(key);
            }
        }
        return "";
    }

    /** Makes the fetched values the active ones; true when there were newer ones. */
    public Task<Boolean> activate() {
        // Reads both caches synchronously and activates at once; the real activate chains cache
        // tasks and also updates A/B testing experiments, which this stub never does.
        ConfigContainer fetched = fetchedConfigsCache.getBlocking();
        ConfigContainer active = activatedConfigsCache.getBlocking();
        if (fetched == null || (active != null && !fetched.fetchTime.after(active.fetchTime))) {
            return Tasks.forResult(false);
        }
        activatedConfigsCache.put(fetched);
        fetchedConfigsCache.clear();
        return Tasks.forResult(true);
    }
}
