/*
 * Reads ints and strings from the default SharedPreferences of the Application stored by
 * Initialize, returning a fallback instead of throwing.
 */
package com.belrolin.apputility;

import android.app.Application;
import android.preference.PreferenceManager;

public class AppUtility {

    static private Application _application;

    static public int GetPreferenceInt(String key, int defValue)
    {
        int result = defValue;

        // Any exception, such as a read before Initialize or a ClassCastException for a key stored
        // with another type, is swallowed, so defValue is returned.
        try {
            result = PreferenceManager.getDefaultSharedPreferences(_application).getInt(key, defValue);

        } catch (Exception e) {
        }

        return result;
    }

    static public String GetPreferenceString(String key)
    {
        // A missing key and a failed read both give the empty string.
        String result = "";

        try {
            result = PreferenceManager.getDefaultSharedPreferences(_application).getString(key, "");

        } catch (Exception e) {
        }

        return result;
    }

    static protected void Initialize(Application application) {
        _application = application;
    }

}
