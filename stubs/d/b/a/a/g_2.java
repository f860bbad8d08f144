// Stand-in for Play Billing's SKU details timeout (shrunk name): answers the listener with SERVICE_TIMEOUT.
package d.b.a.a;

public class g_2 implements Runnable {
    public final l a;
    public final v b;

    public g_2(l client, v listener) {
        this.a = client;
        this.b = listener;
    }

    @Override
    public void run() {
        b.a(t.o, null);
    }
}
