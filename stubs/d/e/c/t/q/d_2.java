// Stand-in for Firebase Remote Config's fetch step run after the fetched cache is read.
package d.e.c.t.q;

import d.e.b.c.g.a;
import d.e.b.c.g.h_2;

public class d_2 implements a<k, h_2<k>> {
    public final l handler;
    public final long minimumFetchInterval;

    public d_2(l handler, long minimumFetchInterval) {
        this.handler = handler;
        this.minimumFetchInterval = minimumFetchInterval;
    }

    @Override
    public h_2<k> a(h_2<k> cached) {
        return handler.fetch(minimumFetchInterval);
    }
}
