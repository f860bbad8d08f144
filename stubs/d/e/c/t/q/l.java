// Stand-in for Firebase Remote Config's ConfigFetchHandler: the server is a local JSON file (key -> value)
// named by the system property stubs.remoteConfig; with none set the fetch fails as offline.
package d.e.c.t.q;

import d.e.b.c.g.h_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.Executor;

public class l {
    /** default minimum fetch interval in seconds (12 hours) */
    public static final long a = 43200L;
    public final Executor e;
    public final m g;
    public final n i;
    private long lastFetchMillis;

    public l(Executor e, m g, n i) {
        this.e = e;
        this.g = g;
        this.i = i;
    }

    /** Fetches into g, unless the last fetch is younger than the interval (then g stays). */
    public synchronized h_2<k> fetch(long minimumFetchIntervalSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis != 0 && now - lastFetchMillis < minimumFetchIntervalSeconds * 1000L) {
            return g.b();
        }
        h_2<k> failed = new h_2<>();
        String path = System.getProperty("stubs.remoteConfig");
        try {
            if (path == null) {
                throw new IOException("The client is offline: stubs.remoteConfig is not set.");
            }
            byte[] json = Files.readAllBytes(Paths.get(path));
            JSONObject values = new JSONObject(new String(json, StandardCharsets.UTF_8));
            lastFetchMillis = now;
            return g.c(new k(values, new Date(now), new JSONArray(), new JSONObject()));
        } catch (IOException | JSONException ex) {
            failed.setException(ex);
            return failed;
        }
    }
}
