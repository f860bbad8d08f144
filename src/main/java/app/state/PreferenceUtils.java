package app.state;

import android.content.Context;

public class PreferenceUtils {

    /**
     * Reads a boolean from the named preferences file; false when the key is absent.
     */
    public static boolean getBoolean(Context context, String preferencesName, String key) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
