// Stand-in for Play Billing's BillingClientStateListener (shrunk name): the setup result.
package d.b.a.a;

public interface q {
    void a(s result);
}
