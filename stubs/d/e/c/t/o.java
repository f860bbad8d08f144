// Stand-in for FirebaseRemoteConfigSettings and its Builder b_2 (a: minimum fetch interval, s).
package d.e.c.t;

import d.e.c.t.q.l;

public class o {
    public final long a;

    public o(b_2 builder, Object unused) {
        a = builder.a;
    }

    public static class b_2 {
        public long a = l.a;
    }
}
