package com.obnolor.birthdayreminder.handlers;

import android.content.Context;
import android.provider.Settings;

import com.obnolor.birthdayreminder.constants.SharedPrefConstants;

import java.util.Calendar;

public class AppPreferenceHandler
{
    /**
     * Every key goes through the shared handler's defaults: a missing boolean reads true, a string
     * "", a long 0.
     */
    SharedPreferenceHandler sharedPrefsHandler;
    public AppPreferenceHandler(Context context)
    {
        sharedPrefsHandler = SharedPreferenceHandler.getInstance(context);
    }

    /**
     * Changes the value of "app_used_first" preference.
     * @param val
     */
    public void setIfAppUsedFirstTime(boolean val)
    {
        sharedPrefsHandler.setBooleanPreference(SharedPrefConstants.APP_USED_FIRST, val);
    }

    /**
     * Gets the value of "app_used_first" preference.
     * @return value of "app_used_first" preference
     */
    public boolean isAppUsedFirstTime()
    {
        // Reads true on a fresh install until something stores false.
        return sharedPrefsHandler.getBooleanPreference(SharedPrefConstants.APP_USED_FIRST);
    }

    /*
        Notification Preferences
    */

    /**
     * return value of "noti_enable_notif" setting from shared preferences.
     * @return value of "noti_enable_notif" setting
     */
    public boolean isNotificationEnabled()
    {
        // Notifications count as enabled until the user turns them off.
        return sharedPrefsHandler.getBooleanPreference(SharedPrefConstants.DEF_ENABLE_NOTIFICATION);
    }

    /**
     * Changes the value of "noti_enable_notif" setting.
     * @param val
     */
    public void setNotificationEnabled(boolean val)
    {
        sharedPrefsHandler.setBooleanPreference(SharedPrefConstants.DEF_ENABLE_NOTIFICATION, val);
    }

    /**
     * Returns the selected ringtone of notification as defined by user.
     * @return selected ringtone
     */
    public String getRingtoneSelected()
    {
        String selected = sharedPrefsHandler.getStringPreference(SharedPrefConstants.DEF_NOTIFICATION_RINGTONE);
        // The handler returns "" for an unset key, so an unset key gets the default notification
        // sound, a Uri that the service can play.
        if(selected.equals(""))
            selected = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        return selected;
    }

    /**
     * Changes the value of "noti_ring_tone" setting.
     * @param val
     */
    public void setRingtone(String val)
    {
        sharedPrefsHandler.setStringPreference(SharedPrefConstants.DEF_NOTIFICATION_RINGTONE,val);
    }

    /**
     * Returns the stored notification time in milliseconds.
     * @return stored notification time, or 6:00 today if none is stored.
     */
    public long getNotificationTime()
    {
        long timeInMills = sharedPrefsHandler.getLongPreference(SharedPrefConstants.DEF_NOTIFICATION_TIME);
        // A stored 0 means unset. The default is 06:00:00.000 local time on the day of the call,
        // so it moves forward each day until a time is saved.
        if(timeInMills == 0L)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timeInMills = calendar.getTimeInMillis();
        }
        return timeInMills;
    }

    /**
     * Changes the value of "noti_notif_time" setting.
     * @param timeInMillis
     */
    public void setNotificationTime(long timeInMillis)
    {
        sharedPrefsHandler.setLongPreference(SharedPrefConstants.DEF_NOTIFICATION_TIME,timeInMillis);
    }


    /*
        General Preferences
     */

    /**
     * Returns value of "general_order_key" setting
     * @return value of "general_order_key" setting
     */
    public String getListOrder()
    {
        // Returns "" until an order has been stored.
        return sharedPrefsHandler.getStringPreference(SharedPrefConstants.DEF_LIST_ORDER);
    }

    /**
     * Changes the value of "general_order_key" setting
     * @param val
     */
    public void setListOrder(String val)
    {
        sharedPrefsHandler.setStringPreference(SharedPrefConstants.DEF_LIST_ORDER,val);
    }
}
