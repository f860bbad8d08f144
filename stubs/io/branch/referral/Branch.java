// Stand-in for the Branch SDK's Branch (attribution service): a session answers with the link's
// own query parameters as the referring params.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every session here reports a null error and uses the activity only in its log line, whereas the
 * real SDK can report a BranchError when a session fails.
 */
public class Branch {
    private static Branch instance;
    private static boolean logging;
    public final Context context;

    private Branch(Context context) {
        this.context = context;
    }

    public static void enableLogging() {
        logging = true;
    }

    /** One per application. */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Branch(context.getApplicationContext());
        }
        return instance;
    }

    /** null before getAutoInstance(context) */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /** The listener hears on the main thread. */
    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                Log.e("BranchSDK", "Could not read the link " + data, e);
            }
        }
        if (logging) {
            Log.d("BranchSDK", "initSession " + activity + " link " + data + " params " + params);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
