/*
 * Started by a daily repeating alarm, the service looks up each birthday whose date of birth
 * matches today's month and day. It posts one notification per match and plays the chosen ringtone
 * once if there was any match. setServiceAlarm schedules or cancels that alarm using the time
 * stored in preferences, and isServiceAlarmOn reports whether its PendingIntent exists. Both build
 * the same service Intent with request code 0, so they refer to one PendingIntent.
 */
package com.obnolor.birthdayreminder.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obnolor.birthdayreminder.R;
import com.obnolor.birthdayreminder.UserManagerActivity;
import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.constants.AppConstants;
import com.obnolor.birthdayreminder.database.BirthdayDbSchema;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PollBirthdayService extends IntentService {
    public static final String TAG = "PollBirthdayService";

    /**
     * Holds the matches from the latest run and is replaced by each onHandleIntent call.
     */
    List<Birthday> currBirthdays;

    public PollBirthdayService() {
        super("PollBirthdayService");
        currBirthdays = new ArrayList<>();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, PollBirthdayService.class);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String whereClause = GeneralHelper.getDateMonthWhereClause(BirthdayDbSchema.BirthdayTable.Cols.DOB);
        String[] whereArgs = {GeneralHelper.getCurrentDateSearchClause()};

        BirthdayManager mgr = new BirthdayManager(this);
        currBirthdays = mgr.getBirthdays(whereClause, whereArgs);

        for (int i = 0; i < currBirthdays.size(); i++) {
            Birthday birthday = currBirthdays.get(i);
            Intent birListIntent = UserManagerActivity.newIntent(this);
            birListIntent.putExtra(AppConstants.BIRTHDAY_OBJECT, birthday);
            // The loop index is both the PendingIntent request code and the notification id, so
            // each birthday gets its own tap target carrying its Birthday extra.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
            // code. Each run numbers from 0 again, so it replaces earlier notifications with the
            // same ids.
            PendingIntent bListPendIntent = PendingIntent.getActivity(this, i, birListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String cTitle = birthday.getS_firstName() + "'s birthday today";
            String cText = "Click here to wish them well";

            // Auto-cancel removes the notification once the user taps it.
            Notification notification = new NotificationCompat.Builder(this)
                    .setTicker("Birthday")
                    .setSmallIcon(R.drawable.ic_cake_white_24dp)
                    .setContentTitle(cTitle)
                    .setContentText(cText)
                    .setContentIntent(bListPendIntent)
                    .setAutoCancel(true)
                    .build();

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(i, notification);
        }

        // The ringtone plays once per run, not once per notification, and the stored ringtone
        // string is parsed as a Uri.
        if (currBirthdays.size() > 0) {
            AppPreferenceHandler preferenceHandler = new AppPreferenceHandler(this);
            Uri uri = Uri.parse(preferenceHandler.getRingtoneSelected());
            RingtoneManager.getRingtone(this, uri).play();
        }
    }

    /*
     * Schedules or cancels the daily alarm that starts this service
     * */

    public static void setServiceAlarm(Context context, boolean isOn) {
        AppPreferenceHandler appPreferenceHandler = new AppPreferenceHandler(context);

        Intent i = newIntent(context);
        // Request code 0 and the plain service Intent must match the lookup in isServiceAlarmOn,
        // or that check would not find this alarm.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {

            Calendar calendar = Calendar.getInstance();
            // Only the time-of-day fields of the stored value are kept, because the date fields
            // are overwritten on the next line with today's date.
            calendar.setTimeInMillis(appPreferenceHandler.getNotificationTime());
            // The first trigger is the stored time of day, today, or tomorrow once it has passed.
            Calendar now = Calendar.getInstance();
            calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // For example, a stored time of 09:00 checked at 10:30 is not after now, so the first
            // trigger moves to 09:00 tomorrow. Checked at 08:00, it stays today.
            if (!calendar.after(now))
                calendar.add(Calendar.DATE, 1);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

        } else {
            // The PendingIntent itself is also cancelled, so isServiceAlarmOn returns false
            // afterwards.
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context) {
        Intent i = newIntent(context);
        // With FLAG_NO_CREATE, getService returns null instead of creating a PendingIntent, so
        // this only reports whether setServiceAlarm left one in place.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE);

        return pi != null;
    }

}
