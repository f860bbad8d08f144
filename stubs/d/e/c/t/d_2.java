// Stand-in for Firebase Remote Config's activate step after a fetch.
package d.e.c.t;

import d.e.b.c.g.f;
import d.e.b.c.g.h_2;

public class d_2 implements f<Void, Boolean> {
    public final j config;

    public d_2(j config) {
        this.config = config;
    }

    @Override
    public h_2<Boolean> a(Void unused) {
        return config.activate();
    }
}
