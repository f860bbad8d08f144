// Stand-in for Firebase Remote Config's ConfigCacheClient: holds one container in memory.
package d.e.c.t.q;

import d.d.j.m.b_2;
import d.e.b.c.g.h_2;

public class m {
    private k container;

    public synchronized k a() {
        return container;
    }

    /** get */
    public synchronized h_2<k> b() {
        return b_2.C(container);
    }

    /** put */
    public synchronized h_2<k> c(k value) {
        container = value;
        return b_2.C(value);
    }

    public synchronized void clear() {
        container = null;
    }
}
