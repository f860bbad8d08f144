// Stand-in for Play Billing's BillingClient (shrunk name): readiness and the purchases query.
package d.b.a.a;

import com.android.billingclient.api.Purchase;

public abstract class d_2 {
    public abstract boolean a();

    public abstract Purchase.a_2 b(String skuType);
}
