/*
 * Re-creates the daily birthday alarm when a broadcast arrives. It does so only if notifications
 * are enabled in preferences and no alarm PendingIntent exists yet.
 */
package com.obnolor.birthdayreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.service.PollBirthdayService;

public class BootCompleteReceiver extends BroadcastReceiver {
    public static final String TAG = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferenceHandler appPreferenceHandler = new AppPreferenceHandler(context);
        boolean isNotificationEnabled = appPreferenceHandler.isNotificationEnabled();
        // Checking isServiceAlarmOn first keeps an alarm that is already scheduled from being set
        // again.
        if (!PollBirthdayService.isServiceAlarmOn(context.getApplicationContext()) && isNotificationEnabled)
            PollBirthdayService.setServiceAlarm(context.getApplicationContext(), true);
    }

}
