// Stand-in for AWS Amplify's entry point (sign-in and cloud storage servers): plugins are added,
// then configured once per application (a new application is a new process); Storage serves a local folder (see AWSS3StoragePlugin).
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.plugin.Plugin;
import com.amplifyframework.storage.StorageCategory;
import com.google.foundation.app.AppApplication;

import java.util.ArrayList;
import java.util.List;

public final class Amplify {
    public static final StorageCategory Storage = new StorageCategory();
    private static final List<Plugin> plugins = new ArrayList<>();
    private static boolean configured;
    private static Context application;

    private Amplify() {
    }

    private static void startFor(Context app) {
        if (application != app) {
            application = app;
            plugins.clear();
            configured = false;
        }
    }

    public static synchronized void addPlugin(Plugin plugin) throws AmplifyException {
        startFor(AppApplication.appInstance);
        if (configured) {
            throw new AmplifyException("Plugins may not be added after Amplify is configured.", null);
        }
        plugins.add(plugin);
    }

    public static synchronized void configure(Context context) throws AmplifyException {
        startFor(AppApplication.appInstance);
        if (configured) {
            throw new AmplifyException("Amplify has already been configured.", null);
        }
        for (Plugin plugin : plugins) {
            plugin.configure(context);
        }
        configured = true;
    }
}
