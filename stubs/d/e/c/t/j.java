// Stand-in for Firebase Remote Config (server): defaults, fetched and activated values kept in
// memory; the fetch handler l reads a local replacement of the server.
package d.e.c.t;

import android.content.Context;

import com.google.foundation.app.AppApplication;

import d.d.j.m.b_2;
import d.e.b.c.g.h_2;
import d.e.c.t.q.k;
import d.e.c.t.q.l;
import d.e.c.t.q.m;
import d.e.c.t.q.n;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class j {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static j instance;
    public final Context a;
    public final Executor c;
    /** fetched, activated and default values */
    public final m d, e, f;
    public final l g;
    public final n i;

    private j(Context context) {
        a = context;
        c = EXECUTOR;
        d = new m();
        e = new m();
        f = new m();
        i = new n(context.getSharedPreferences("frc_metadata", Context.MODE_PRIVATE));
        g = new l(c, d, i);
    }

    /** getInstance: one per application. */
    public static synchronized j a() {
        Context app = AppApplication.appInstance;
        if (instance == null || instance.a != app) {
            instance = new j(app);
        }
        return instance;
    }

    /** getString: the activated value, else the default, else "". */
    public String b(String key) {
        for (m values : new m[]{e, f}) {
            k container = values.a();
            if (container != null && container.b.has(key)) {
                return container.b.optString(key);
            }
        }
        return "";
    }

    /** Makes the fetched values the active ones; true when there were newer ones. */
    public h_2<Boolean> activate() {
        k fetched = d.a();
        k active = e.a();
        if (fetched == null || (active != null && !fetched.c.after(active.c))) {
            return b_2.C(false);
        }
        e.c(fetched);
        d.clear();
        return b_2.C(true);
    }
}
