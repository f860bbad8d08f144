// Stand-in for Play Billing's BillingHelper (shrunk name): logging, and reading the billing service's reply
// bundles (RESPONSE_CODE, DEBUG_MESSAGE, INAPP_PURCHASE_DATA(_LIST), INAPP_DATA_SIGNATURE(_LIST)).
package d.b.a.b;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import d.b.a.a.s;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private a_2() { }

    public static void f(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }

    // The response code of a reply; an absent code means OK, a missing reply or an unknown type ERROR (6).
    public static int e(Bundle bundle, String tag) {
        if (bundle == null) {
            g(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            f(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer || code instanceof Long) {
            return ((Number) code).intValue();
        }
        g(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    public static String d(Bundle bundle, String tag) {
        if (bundle == null) {
            g(tag, "Unexpected null bundle received!");
            return "";
        }
        String msg = bundle.getString("DEBUG_MESSAGE");
        return msg == null ? "" : msg;
    }

    public static s b(Bundle bundle, String tag) {
        return new s(e(bundle, tag), d(bundle, tag));
    }

    // The purchases in a reply, null when it holds none.
    public static List<Purchase> a(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null) {
            String one = bundle.getString("INAPP_PURCHASE_DATA");
            if (one == null) {
                return null;
            }
            data = new ArrayList<>();
            data.add(one);
            signatures = new ArrayList<>();
            signatures.add(bundle.getString("INAPP_DATA_SIGNATURE"));
        }
        List<Purchase> purchases = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
            try {
                purchases.add(new Purchase(data.get(i), signature));
            } catch (JSONException ex) {
                g("BillingHelper", "Got an exception trying to decode the purchase: " + ex);
                return null;
            }
        }
        return purchases;
    }
}
