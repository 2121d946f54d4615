/*
 * Holds app-wide string keys and names plus a polling interval.
 */
package com.obnolor.birthdayreminder.constants;

public class AppConstants {

    public static final String CALENDAR_DATE = "calendar_date";
    public static final String INITIAL_CALENDAR_DATE = "initial_calendar_date";
    public static final String BIRTHDAY_OBJECT = "birthdayobject";
    public static final String BIRTHDAY_OBJECT_EDIT = "birthdayobjectedit";

    public static final String PACKAGE_NAME="com.obnolor.birthdayreminder";
    public static final String DEVELOPER_NAME="Acme Studio";

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 milliseconds, which is one day.
     */
    public static final int POLL_INTERVAL = 1000*60*60*24;
}
