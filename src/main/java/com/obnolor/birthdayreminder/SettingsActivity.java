/*
 * Shows the app's settings screen by placing a preference fragment in the activity's content area.
 * The fragment loads the preferences from XML and links the notification switch to
 * PollBirthdayService.setServiceAlarm, which turns the daily alarm on or off. Taps on five keyed
 * preferences go through onPreferenceClick: one opens the time picker, two run backup or restore,
 * and two open store pages. The time picker reads the stored notification time, saves the newly
 * chosen hour and minute through AppPreferenceHandler, and sets the alarm again. The handler field
 * is created in the fragment's onCreate, so it must run before showTimePicker can be used.
 */
package com.obnolor.birthdayreminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TimePicker;

import com.obnolor.birthdayreminder.constants.SharedPrefConstants;
import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.handlers.BackupDataHandler;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;
import com.obnolor.birthdayreminder.service.PollBirthdayService;

import java.util.Calendar;

/**
 * Class to change the notification and list settings, back up and restore the birthdays
 */

public class SettingsActivity extends AppCompatActivity {

    public static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //displaying image in Action Bar instead of Text String
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_technology);

        // Only on first creation. After recreation the fragment manager has already restored the
        // fragment, and replacing it would throw away that restored instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Builds an explicit intent so other screens can open settings without knowing the class.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        /**
         * Both reads and writes of the notification time go through this handler, and the time
         * picker's listener uses it after the dialog closes.
         */
        AppPreferenceHandler appPreferenceHandler;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be inflated before any findPreference call below, or those lookups
            // return null.
            addPreferencesFromResource(R.xml.preferences);
            appPreferenceHandler = new AppPreferenceHandler(getActivity());

            // newValue is the switch's new Boolean. Returning true lets the preference save it, so
            // the stored flag and the alarm change together.
            findPreference(SharedPrefConstants.DEF_ENABLE_NOTIFICATION).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    PollBirthdayService.setServiceAlarm(getActivity().getApplicationContext(), (Boolean) newValue);
                    return true;
                }
            });

            // Each key here must exist in the preferences XML, because findPreference's result is
            // used without a null check.
            for (String key : new String[]{SharedPrefConstants.DEF_NOTIFICATION_TIME, "backup", "restore", "rate_app", "more_apps"}) {
                findPreference(key).setOnPreferenceClickListener(this);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Keys with no case fall through to return true, so the click still counts as handled.
            switch (preference.getKey()) {
                case SharedPrefConstants.DEF_NOTIFICATION_TIME:
                    showTimePicker();
                    break;
                case "backup":
                    new BackupDataHandler(getActivity()).backupToFile();
                    break;
                case "restore":
                    new BackupDataHandler(getActivity()).readBirthdaysFromFile();
                    break;
                case "rate_app":
                    GeneralHelper.rateAppAtPlayStore(getActivity());
                    break;
                case "more_apps":
                    GeneralHelper.otherAppsByDeveloper(getActivity());
                    break;
            }
            return true;
        }

        /**
         * The chosen time is stored for today; the alarm is set again while notifications are on.
         */
        public void showTimePicker() {
            Calendar calendar = Calendar.getInstance();
            // The stored value is a full timestamp; only its hour and minute are used to start the
            // dialog.
            calendar.setTimeInMillis(appPreferenceHandler.getNotificationTime());
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // The new value takes today's date from now, not the stored date, and its
                    // seconds and milliseconds are zeroed. For example, picking 9:30 stores today
                    // at 09:30:00.000.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    appPreferenceHandler.setNotificationTime(c.getTimeInMillis());
                    // When notifications are off, the time is saved but no alarm is set; turning
                    // the switch on later schedules it through the change listener.
                    if (appPreferenceHandler.isNotificationEnabled()) {
                        PollBirthdayService.setServiceAlarm(getActivity().getApplicationContext(), true);
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }
    }
}
