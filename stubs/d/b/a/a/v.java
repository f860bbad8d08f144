// Stand-in for Play Billing's SkuDetailsResponseListener (shrunk name).
package d.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface v {
    void a(s result, List<SkuDetails> skuDetails);
}
