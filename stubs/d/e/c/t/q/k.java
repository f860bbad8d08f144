// Stand-in for Firebase Remote Config's ConfigContainer: the values (b) and their fetch time (c).
package d.e.c.t.q;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class k {
    public static final Date a = new Date(0L);
    public final JSONObject b;
    public final Date c;

    public k(JSONObject configs, Date fetchTime, JSONArray abtExperiments, JSONObject personalization)
            throws JSONException {
        b = configs;
        c = fetchTime;
    }
}
