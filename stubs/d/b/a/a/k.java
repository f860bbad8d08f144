// Stand-in for Play Billing's acknowledge timeout (shrunk name): answers the listener with SERVICE_TIMEOUT.
package d.b.a.a;

public class k implements Runnable {
    public final l a;
    public final b_2 b;

    public k(l client, b_2 listener) {
        this.a = client;
        this.b = listener;
    }

    @Override
    public void run() {
        b.a(t.o);
    }
}
