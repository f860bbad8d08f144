// Stand-in for Play Billing's buy intent call with extra params (shrunk name): the service's reply bundle.
package d.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class m implements Callable<Bundle> {
    public final l a;
    public final int b;
    public final String c;
    public final String d;
    public final Bundle e;

    public m(l client, int apiVersion, String sku, String skuType, Bundle extraParams) {
        this.a = client;
        this.b = apiVersion;
        this.c = sku;
        this.d = skuType;
        this.e = extraParams;
    }

    @Override
    public Bundle call() {
        Bundle args = new Bundle(e);
        args.putInt("apiVersion", b);
        args.putString("sku", c);
        args.putString("type", d);
        return a.h("getBuyIntentExtraParams", args);
    }
}
