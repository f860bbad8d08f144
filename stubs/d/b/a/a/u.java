// Stand-in for Play Billing's PurchasesUpdatedListener (shrunk name).
package d.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface u {
    void i(s result, List<Purchase> purchases);
}
