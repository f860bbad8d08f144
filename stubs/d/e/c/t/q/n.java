// Stand-in for Firebase Remote Config's ConfigMetadataClient: the settings in preferences (c).
package d.e.c.t.q;

import android.content.SharedPreferences;

import d.e.c.t.o;

public class n {
    public final SharedPreferences c;

    public n(SharedPreferences c) {
        this.c = c;
    }

    public void a(o settings) {
        c.edit().putLong("minimum_fetch_interval_in_seconds", settings.a).commit();
    }
}
