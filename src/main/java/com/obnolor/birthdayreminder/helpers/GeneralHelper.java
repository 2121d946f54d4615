/*
 * Stateless utilities that build the month-day SQL filter and today's key for it, convert between
 * the display format "dd MMMM, yyyy" and the stored format "yyyy-MM-dd", show short toasts and
 * open Play Store pages. The clause from getDateMonthWhereClause is paired with an "MM-dd" key
 * such as the one getCurrentDateSearchClause returns.
 */
package com.obnolor.birthdayreminder.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GeneralHelper {
    public static final String TAG = "GeneralHelper";


    /**
     * Builds the same zero-padded "MM-dd" key as CalendarHelper.getDateSearchClause, but for the
     * device's current date in its default time zone. For example, 7 January gives "01-07".
     */
    public static String getCurrentDateSearchClause() {
        String searchClause = "";

        Calendar cal = Calendar.getInstance();
        String monthStr, dateStr;
        if (cal.get(Calendar.MONTH) < 9)
            monthStr = "0" + (cal.get(Calendar.MONTH) + 1);
        else
            monthStr = cal.get(Calendar.MONTH) + 1 + "";

        if (cal.get(Calendar.DATE) < 10)
            dateStr = "0" + cal.get(Calendar.DATE);
        else
            dateStr = cal.get(Calendar.DATE) + "";

        searchClause = monthStr + "-" + dateStr;
        return searchClause;
    }

    public static String getDateMonthWhereClause(String dateField) {
        // dateField is concatenated into the SQL, so it must be a column name, and only the key
        // goes through the ? placeholder. Comparing strftime('%m-%d') ignores the year of birth.
        return "strftime('%m-%d'," + dateField + ") = ?";
    }

    public static void toastMaker(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts display text to the stored form, so "05 March, 1990" becomes "1990-03-05". Returns
     * an empty string when sDate does not parse.
     */
    public static String getInsertDate(String sDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String insertDate = "";
        try {
            Date date = simpleDateFormat.parse(sDate);
            insertDate = sdf.format(date);
        } catch (ParseException pe) {
            // unparseable input leaves the result empty
        }
        return insertDate;
    }

    /**
     * Does the reverse of getInsertDate, so "1990-03-05" becomes "05 March, 1990". Returns an
     * empty string on a parse failure.
     */
    public static String getAttachDate(String sDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String attachDate = "";
        try {
            Date date = sdf.parse(sDate);
            attachDate = simpleDateFormat.format(date);
        } catch (ParseException pe) {
            // unparseable input leaves the result empty
        }
        return attachDate;
    }

    public static void rateAppAtPlayStore(Context context) {
        // The market: scheme opens the Play Store app. If no activity handles it, the https page
        // is opened instead.
        try {
            Uri uri = Uri.parse("market://details?id=com.obnolor.birthdayreminder");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.obnolor.birthdayreminder");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        }
    }

    public static void otherAppsByDeveloper(Context context) {
        // Uses the same app-then-web fallback as rateAppAtPlayStore, this time for the developer
        // listing.
        try {
            Uri uri = Uri.parse("market://dev?id=ExampleStudio");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        } catch (android.content.ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        }
    }
}
