// Stand-in for Play Billing's BillingFlowParams (shrunk name): the SKU to buy and the buy options.
package d.b.a.a;

import com.android.billingclient.api.SkuDetails;

public class r {
    public SkuDetails a;
    public String b;    // old SKU to replace
    public String c;    // account id
    public boolean d;   // VR purchase flow
    public int e;       // proration mode
    public String f;    // developer id
}
