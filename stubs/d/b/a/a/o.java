// Stand-in for Play Billing's plain buy intent call (shrunk name): the service's reply bundle.
package d.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class o implements Callable<Bundle> {
    public final l a;
    public final String b;
    public final String c;

    public o(l client, String sku, String skuType) {
        this.a = client;
        this.b = sku;
        this.c = skuType;
    }

    @Override
    public Bundle call() {
        Bundle args = new Bundle();
        args.putString("sku", b);
        args.putString("type", c);
        return a.h("getBuyIntent", args);
    }
}
