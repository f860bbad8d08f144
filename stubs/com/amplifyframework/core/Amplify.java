// Stand-in for AWS Amplify's entry point (sign-in and cloud storage servers): plugins are added,
// then configured once; Storage serves a local folder (see AWSS3StoragePlugin).
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageCategory;

import java.util.ArrayList;
import java.util.List;

public final class Amplify {
    public static final StorageCategory Storage = new StorageCategory();
    private static final List<Plugin> plugins = new ArrayList<>();
    private static boolean configured;

    private Amplify() {
    }

    public static synchronized void addPlugin(Plugin plugin) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Plugins may not be added after Amplify is configured.", null);
        }
        plugins.add(plugin);
    }

    public static synchronized void configure(Context context) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Amplify has already been configured.", null);
        }
        for (Plugin plugin : plugins) {
            plugin.configure(context);
        }
        configured = true;
    }
}
