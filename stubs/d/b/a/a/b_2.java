// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (shrunk name).
package d.b.a.a;

public interface b_2 {
    void a(s result);
}
