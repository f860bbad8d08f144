// Stand-in for Amplify's StorageException.
package com.amplifyframework.storage;

import com.amplifyframework.AmplifyException;

/**
 * Takes no recovery suggestion, unlike Amplify's exceptions, which require one.
 */
public final class StorageException extends AmplifyException {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
