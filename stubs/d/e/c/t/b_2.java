// Stand-in for Firebase Remote Config's fetch step that drops the fetched container.
package d.e.c.t;

import d.e.b.c.g.f;
import d.e.b.c.g.h_2;
import d.e.c.t.q.k;

public class b_2 implements f<k, Void> {
    public static final b_2 a = new b_2();

    @Override
    public h_2<Void> a(k fetched) {
        return d.d.j.m.b_2.C(null);
    }
}
