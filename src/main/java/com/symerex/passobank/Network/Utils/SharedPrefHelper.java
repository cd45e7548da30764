/*
 * A process-wide key-value store over one private SharedPreferences file named "passobank". init
 * must run before getInstance, which returns null until then, and a later init replaces the
 * instance.
 */
package com.symerex.passobank.Network.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The card SDK's stored values (tokens, keys, flags). */
public class SharedPrefHelper {
    private static SharedPrefHelper instance;
    private final SharedPreferences preferences;

    private SharedPrefHelper(Context context) {
        // Taking the application context keeps the store from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("passobank", Context.MODE_PRIVATE);
    }

    /** Opens the store of the given context's application; called by the SDK's start. */
    public static synchronized void init(Context context) {
        instance = new SharedPrefHelper(context);
    }

    public static SharedPrefHelper getInstance() {
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string; AuthService.token tests isEmpty on it to decide
        // whether to register first.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while the new value can be read back at once.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
