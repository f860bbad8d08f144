// Stand-in for Amplify's AmplifyException.
package com.amplifyframework;

/**
 * Amplify's own constructor also takes a recovery suggestion; this stub has none.
 */
public class AmplifyException extends Exception {
    public AmplifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
