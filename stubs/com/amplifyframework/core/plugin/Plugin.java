// Stand-in for Amplify's Plugin: configured by Amplify.configure.
package com.amplifyframework.core.plugin;

import android.content.Context;

import com.amplifyframework.AmplifyException;

public abstract class Plugin {
    public abstract void configure(Context context) throws AmplifyException;
}
