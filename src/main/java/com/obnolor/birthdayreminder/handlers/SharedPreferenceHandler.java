/*
 * Wraps the default SharedPreferences in one process-wide handler that offers typed getters with
 * fixed defaults and setters that save each value with apply.
 */
package com.obnolor.birthdayreminder.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceHandler
{
    public static final String TAG = "SharedPreferenceHandler";
    /**
     * Static, so the preferences picked on the first getInstance call serve every later caller,
     * whatever context it passes.
     */
    private static SharedPreferences sharedPrefs = null;
    private static SharedPreferenceHandler sharedPreferencesHandler = null;
    private SharedPreferenceHandler(SharedPreferences sharedPrefs)
    {
        SharedPreferenceHandler.sharedPrefs = sharedPrefs;
    }
    public static SharedPreferenceHandler getInstance(Context context)
    {
        if(sharedPreferencesHandler == null)
        {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferencesHandler = new SharedPreferenceHandler(sharedPrefs);
        }
        return sharedPreferencesHandler;
    }

    public boolean getBooleanPreference(String key)
    {
        // Defaults for unset keys are true for booleans, 1 for ints, the empty string for strings
        // and 0 for longs. AppPreferenceHandler treats the empty string and 0 as unset and
        // substitutes its own values.
        return sharedPrefs.getBoolean(key,true);
    }

    public void setBooleanPreference(String key, boolean val)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, val);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // setter returns before the write finishes.
        editor.apply();
    }

    public int getIntPreference(String key)
    {
        return sharedPrefs.getInt(key,1);
    }

    public void setIntPreference(String key, int val)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public String getStringPreference(String key)
    {
        return sharedPrefs.getString(key,"");
    }

    public void setStringPreference(String key, String val)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public long getLongPreference(String key)
    {
        return sharedPrefs.getLong(key,0L);
    }

    public void setLongPreference(String key, long val)
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }
}
