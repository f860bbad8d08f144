// Stand-in for Play Billing's acknowledge call (shrunk name): asks the service and answers the listener.
package d.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class j implements Callable<Void> {
    public final l a;
    public final a_2 b;
    public final b_2 c;

    public j(l client, a_2 params, b_2 listener) {
        this.a = client;
        this.b = params;
        this.c = listener;
    }

    @Override
    public Void call() {
        Bundle args = new Bundle();
        args.putString("purchaseToken", b.b);
        args.putString("developerPayload", b.a);
        s result = d.b.a.b.a_2.b(a.h("acknowledgePurchase", args), "BillingClient");
        a.c.post(() -> c.a(result));
        return null;
    }
}
