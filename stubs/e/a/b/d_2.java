// Stand-in for the Branch SDK's Branch (attribution service): a session answers with the link's
// own query parameters as the referring params.
package e.a.b;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class d_2 {
    private static d_2 instance;
    private static boolean logging;
    public final Context context;

    private d_2(Context context) {
        this.context = context;
    }

    /** enableLogging */
    public static void h() {
        logging = true;
    }

    /** getAutoInstance: one per application */
    public static synchronized d_2 i(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new d_2(context.getApplicationContext());
        }
        return instance;
    }

    /** getInstance: null before i(context) */
    public static synchronized d_2 j() {
        return instance;
    }

    /** initSession: the listener hears on the main thread. */
    public boolean p(d_3 listener, Uri data, Activity activity) {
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
        new Handler(Looper.getMainLooper()).post(() -> listener.a(params, null));
        return true;
    }

    /** BranchReferralInitListener */
    public interface d_3 {
        void a(JSONObject referringParams, f_2 error);
    }
}
