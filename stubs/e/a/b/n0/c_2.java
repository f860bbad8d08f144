// Stand-in for the Branch SDK's BranchEvent: logEvent (b) writes the event to the log.
package e.a.b.n0;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class c_2 {
    private final Map<String, Object> event = new LinkedHashMap<>();
    private final Map<String, Object> customData = new LinkedHashMap<>();

    public c_2(String name) {
        event.put("name", name);
    }

    /** setTransactionID */
    public c_2 d(String transactionId) {
        event.put("transaction_id", transactionId);
        return this;
    }

    /** setDescription */
    public c_2 c(String description) {
        event.put("description", description);
        return this;
    }

    /** addCustomDataProperty */
    public c_2 a(String key, String value) {
        customData.put(key, value);
        return this;
    }

    /** logEvent */
    public boolean b(Context context) {
        event.put("custom_data", new JSONObject(customData));
        Log.i("BranchSDK", "logEvent " + new JSONObject(event));
        return true;
    }
}
