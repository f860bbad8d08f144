// Stand-in for Play Billing's BillingResult (shrunk name): a response code and its debug message.
package d.b.a.a;

public class s {
    public final int a;
    public final String b;

    public s(int a, String b) {
        this.a = a;
        this.b = b;
    }

    public static b_2 a() {
        return new b_2();
    }

    @Override
    public String toString() {
        return "BillingResult " + a + ": " + b;
    }

    public static class b_2 {
        public int a;
        public String b = "";

        public s a() {
            return new s(a, b);
        }
    }
}
