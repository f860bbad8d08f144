// Stand-in for Firebase Remote Config's ConfigFetchHandler: the server is a local JSON file (key -> value)
// named by the system property stubs.remoteConfig; with none set the fetch fails as offline.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.Executor;

public class ConfigFetchHandler {
    /** 12 hours */
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 43200L;
    public final Executor executor;
    public final ConfigCacheClient fetchedConfigsCache;
    public final ConfigMetadataClient metadataClient;
    private long lastFetchMillis;

    public ConfigFetchHandler(Executor executor, ConfigCacheClient fetchedConfigsCache,
                              ConfigMetadataClient metadataClient) {
        this.executor = executor;
        this.fetchedConfigsCache = fetchedConfigsCache;
        this.metadataClient = metadataClient;
    }

    /** Fetches into the fetched cache, unless the last fetch is younger than the interval (then it stays). */
    public synchronized Task<ConfigContainer> fetch(long minimumFetchIntervalSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis != 0 && now - lastFetchMillis < minimumFetchIntervalSeconds * 1000L) {
            return fetchedConfigsCache.get();
        }
        String path = System.getProperty("stubs.remoteConfig");
        try {
            if (path == null) {
                throw new IOException("The client is offline: stubs.remoteConfig is not set.");
            }
            byte[] json = Files.readAllBytes(Paths.get(path));
            JSONObject values = new JSONObject(new String(json, StandardCharsets.UTF_8));
            lastFetchMillis = now;
            return fetchedConfigsCache.put(new ConfigContainer(values, new Date(now), new JSONArray(), new JSONObject()));
        } catch (IOException | JSONException ex) {
            return Tasks.forException(ex);
        }
    }
}
