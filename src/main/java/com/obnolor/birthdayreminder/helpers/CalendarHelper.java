/*
 * Converts between display-format date strings ("dd MMMM, yyyy", English month names) and Date
 * values, and finds stored birthdays that fall on a given month and day. getBirthdayMatch takes
 * the where clause from GeneralHelper and fills its single placeholder with the "MM-dd" key from
 * getDateSearchClause before querying BirthdayManager.
 */
package com.obnolor.birthdayreminder.helpers;

import android.content.Context;
import android.util.Log;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayDbSchema;
import com.obnolor.birthdayreminder.database.BirthdayManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarHelper {
    public static final String TAG = "CalendarHelper";

    /**
     * Parses sDate and replaces its year while keeping day and month, so "05 March, 1990" with
     * year 2024 gives 5 March 2024. If parsing fails, the error is logged and the current date and
     * time is returned.
     */
    public static Date getCalendarDate(String sDate, int year) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(sDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, year);
            date = calendar.getTime();
        } catch (ParseException pe) {
            Log.e(TAG, "getCalendarDate: ", pe);
        }
        return date;
    }

    public static List<Birthday> getBirthdayMatch(Date date, Context context) {
        String whereClause = GeneralHelper.getDateMonthWhereClause(BirthdayDbSchema.BirthdayTable.Cols.DOB);
        String[] whereArgs = {getDateSearchClause(date)};

        BirthdayManager bm = new BirthdayManager(context);
        return bm.getBirthdays(whereClause, whereArgs);
    }

    public static String getDateSearchClause(Date date) {
        String searchClause = "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String monthStr, dateStr;
        // Calendar.MONTH is zero-based, so 1 is added and months 0–8 get a leading zero: March (2)
        // becomes "03" and November (10) becomes "11".
        if (cal.get(Calendar.MONTH) < 9)
            monthStr = "0" + (cal.get(Calendar.MONTH) + 1);
        else
            monthStr = cal.get(Calendar.MONTH) + 1 + "";

        if (cal.get(Calendar.DATE) < 10)
            dateStr = "0" + cal.get(Calendar.DATE);
        else
            dateStr = cal.get(Calendar.DATE) + "";

        // The key has the form "MM-dd", such as "03-05", which is the form strftime('%m-%d', ...)
        // produces in the where clause.
        searchClause = monthStr + "-" + dateStr;
        return searchClause;
    }

    public static String getDisplayDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }
}
