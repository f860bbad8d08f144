// Stand-in for Firebase Remote Config's steps after a fetch and after setting the defaults: they
// drop the stored container.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

public class DiscardContainer implements SuccessContinuation<ConfigContainer, Void> {
    public static final DiscardContainer INSTANCE = new DiscardContainer();

    @Override
    public Task<Void> then(ConfigContainer container) {
        return Tasks.forResult(null);
    }
}
