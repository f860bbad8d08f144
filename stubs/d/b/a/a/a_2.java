// Stand-in for Play Billing's AcknowledgePurchaseParams (shrunk name): developer payload and purchase token.
package d.b.a.a;

public class a_2 {
    public String a;
    public String b;

    // the argument is unused (the shrinker's constructor marker)
    public a_2(Object unused) { }
}
