// Stand-in for Firebase Remote Config's ConfigMetadataClient: the settings in preferences.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class ConfigMetadataClient {
    public final SharedPreferences preferences;

    public ConfigMetadataClient(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Stores only the minimum interval; the real client also stores the fetch timeout.
        preferences.edit().putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds).commit();
    }
}
