/*
 * Static pass-through that reads a string from the given SharedPreferences and returns
 * defaultValue when the key is absent.
 */
package app.prefs;

import android.content.SharedPreferences;

public final class PreferenceHelper {

    public static String getString(SharedPreferences preferences, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
