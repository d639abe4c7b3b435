/*
 * Stand-in for the secure preference store library, which can't be had: a small working
 * replacement that keeps the values in the app's private storage.
 */
package secure.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;

import secure.prefs.store.errors.PreferenceException;

public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("secure_preference_store", Context.MODE_PRIVATE);
    }

    /**
     * The stored value; a key that was never stored is an error.
     */
    public String getString(String key) throws PreferenceException {
        if (!preferences.contains(key)) {
            throw new PreferenceException("No value stored for " + key);
        }
        return preferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
