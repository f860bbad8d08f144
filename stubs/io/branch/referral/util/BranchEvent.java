// Stand-in for the Branch SDK's BranchEvent: logEvent writes the event to the log.
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * logEvent here always returns true and ignores the context, whereas the real SDK's logEvent
 * returns false when no Branch instance has been created.
 */
public class BranchEvent {
    private final Map<String, Object> event = new LinkedHashMap<>();
    private final Map<String, Object> customData = new LinkedHashMap<>();

    public BranchEvent(String name) {
        event.put("name", name);
    }

    public BranchEvent setTransactionID(String transactionId) {
        event.put("transaction_id", transactionId);
        return this;
    }

    public BranchEvent setDescription(String description) {
        event.put("description", description);
        return this;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        customData.put(key, value);
        return this;
    }

    public boolean logEvent(Context context) {
        event.put("custom_data", new JSONObject(customData));
        Log.i("BranchSDK", "logEvent " + new JSONObject(event));
        return true;
    }
}
