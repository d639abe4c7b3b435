/*
 * Stand-in for the secure preference store library, which can't be had: a small working
 * replacement that keeps the values in the app's private storage.
 */
package secure.prefs.store.errors;

public class PreferenceException extends Exception {

    public PreferenceException(String message) {
        super(message);
    }
}
