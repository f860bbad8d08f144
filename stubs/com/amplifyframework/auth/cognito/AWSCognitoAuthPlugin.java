// Stand-in for Amplify's Cognito auth plugin: no sign-in server here, and the app signs in nobody.
package com.amplifyframework.auth.cognito;

import android.content.Context;

import com.amplifyframework.core.plugin.Plugin;

public final class AWSCognitoAuthPlugin extends Plugin {
    @Override
    public void configure(Context context) {
    }
}
