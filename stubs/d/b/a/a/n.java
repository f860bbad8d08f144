// Stand-in for Play Billing's subscription replace buy intent call (shrunk name): the service's reply bundle.
package d.b.a.a;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class n implements Callable<Bundle> {
    public final l a;
    public final r b;
    public final String c;

    public n(l client, r params, String sku) {
        this.a = client;
        this.b = params;
        this.c = sku;
    }

    @Override
    public Bundle call() {
        Bundle args = new Bundle();
        args.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(b.b)));
        args.putString("sku", c);
        args.putString("type", "subs");
        return a.h("getBuyIntentToReplaceSkus", args);
    }
}
