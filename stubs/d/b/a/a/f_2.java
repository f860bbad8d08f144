// Stand-in for Play Billing's SKU details query call (shrunk name): asks the service and answers the listener.
package d.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import d.b.a.b.a_2;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class f_2 implements Callable<Void> {
    public final l a;
    public final String b;
    public final List<String> c;
    public final v d;

    public f_2(l client, String skuType, List<String> skus, v listener) {
        this.a = client;
        this.b = skuType;
        this.c = skus;
        this.d = listener;
    }

    @Override
    public Void call() {
        Bundle args = new Bundle();
        args.putString("type", b);
        // All ids go in one request; the real client sends them in batches of twenty.
        args.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(c));
        Bundle reply = a.h("getSkuDetails", args);
        s result = a_2.b(reply, "BillingClient");
        List<SkuDetails> details = null;
        ArrayList<String> list = reply == null ? null : reply.getStringArrayList("DETAILS_LIST");
        if (result.a == 0 && list != null) {
            details = new ArrayList<>();
            for (String json : list) {
                try {
                    details.add(new SkuDetails(json));
                } catch (JSONException ex) {
                    a_2.g("BillingClient", "Got a JSON exception trying to decode SkuDetails.");
                }
            }
        }
        final List<SkuDetails> found = details;
        a.c.post(() -> d.a(result, found));
        return null;
    }
}
