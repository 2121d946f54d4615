/*
 * Holds the string keys for the notification switch, ringtone and time, the list order, and the
 * first-use flag; each constant is just the text of its key.
 */
package com.obnolor.birthdayreminder.constants;

public class SharedPrefConstants {

    public static final String DEF_ENABLE_NOTIFICATION = "noti_enable_notif";
    public static final String DEF_NOTIFICATION_RINGTONE = "noti_ring_tone";
    public static final String DEF_NOTIFICATION_TIME = "noti_notif_time";

    public static final String DEF_LIST_ORDER = "general_order_key";

    public static final String APP_USED_FIRST = "app_used_first";
}
