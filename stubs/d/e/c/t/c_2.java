// Stand-in for Firebase Remote Config's setDefaults step that drops the stored container.
package d.e.c.t;

import d.e.b.c.g.f;
import d.e.b.c.g.h_2;
import d.e.c.t.q.k;

public class c_2 implements f<k, Void> {
    public static final c_2 a = new c_2();

    @Override
    public h_2<Void> a(k stored) {
        return d.d.j.m.b_2.C(null);
    }
}
