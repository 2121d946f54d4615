/*
 * Robolectric tests of SettingsActivity as the list's settings menu item opens it. open starts
 * MainActivity, taps that item, pauses the list and builds the settings screen from the started
 * intent. click finds a preference's row by key in the PreferenceFragment's list, taps it, then
 * runs posted work so that dialogs and pickers appear. The tests check that the notification
 * switch, time and ringtone feed AppPreferenceHandler and PollBirthdayService's alarm, and that
 * the order preference re-sorts the list when main resumes. They also check that backup and
 * restore round-trip a birthday, and which URI the rate action opens.
 */
package com.obnolor.birthdayreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.service.PollBirthdayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SettingsActivity as the list's settings action opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Context context;
    /**
     * Kept as a controller so that a test can resume the list after changing a setting.
     */
    ActivityController<MainActivity> main;
    SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private void open() {
        // The list is paused before settings opens, as leaving it would pause it; resuming it
        // later is what lets the list pick up a new order.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings_item);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps a preference's row in the settings list. */
    private void click(String key) {
        // The preference fragment sits in android.R.id.content and lays its rows out in
        // android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView listView = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Preference; a key that matches no row falls through to the
            // AssertionError.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                listView.performItemClick(adapter.getView(i, null, listView), i, i);
                shadowOf(settings.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private Preference preference(String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    @Test
    public void notificationSwitchTimeAndRingtoneDriveTheAlarm() {
        open();
        // After reset, with default preferences, the polling alarm is already set when settings
        // opens; one tap of the switch turns notifications off and cancels it, and a second tap
        // sets it again.
        assertTrue(PollBirthdayService.isServiceAlarmOn(context));
        click("noti_enable_notif");
        assertFalse(new AppPreferenceHandler(context).isNotificationEnabled());
        assertFalse(PollBirthdayService.isServiceAlarmOn(context));
        click("noti_enable_notif");
        assertTrue(PollBirthdayService.isServiceAlarmOn(context));

        click("noti_notif_time");
        // The latest dialog is the time picker; setting 23:45 and pressing OK stores that time and
        // schedules the next alarm at 23:45, repeating every day.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 45);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(settings.getMainLooper()).idle();
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(new AppPreferenceHandler(context).getNotificationTime());
        assertEquals(23, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, stored.get(Calendar.MINUTE));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(23, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, trigger.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        click("noti_ring_tone");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        // The picked ringtone URI comes back in EXTRA_RINGTONE_PICKED_URI and is stored as its
        // string.
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), new AppPreferenceHandler(context).getRingtoneSelected());
    }

    @Test
    public void firstNameOrderSortsTheListOnReturn() {
        // Zed's birthday is 1 day away and Amy's is 9, so first-name order differs from days-left
        // order.
        TestState.store("Zed", TestState.dob(1, 30));
        TestState.store("Amy", TestState.dob(9, 30));
        open();
        click("general_order_key");
        // Item 1 of the order preference's dialog stores the value "2", and with that value the
        // list shows names in alphabetical order.
        shadowOf((android.app.AlertDialog) ((DialogPreference) preference("general_order_key")).getDialog()).clickOnItem(1);
        shadowOf(settings.getMainLooper()).idle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("general_order_key", ""));

        // Resuming main reloads the list, which now starts with Amy.
        main.resume();
        ListView listView = main.get().findViewById(R.id.abl_lv_birthdayList);
        assertEquals("Amy", ((Birthday) listView.getAdapter().getItem(0)).getS_firstName());
        assertEquals("Zed", ((Birthday) listView.getAdapter().getItem(1)).getS_firstName());
    }

    @Test
    public void backupThenRestoreBringsTheBirthdaysBack() {
        // store sets only the name and the date of birth, so the contact and the message are added
        // with updateBirthday.
        Birthday kept = TestState.store("Una", TestState.dob(3, 30));
        kept.setS_contactNumber("555-0199");
        kept.setS_customMessage("Cheers");
        BirthdayManager manager = new BirthdayManager(context);
        manager.updateBirthday(kept);
        open();

        click("backup");
        assertEquals("Birthdays Backed Up", ShadowToast.getTextOfLatestToast());
        // Deleting the only row, and checking that it is gone, shows that the rows found later
        // come from the backup.
        manager.deleteBirthday(kept.getI_bId());
        assertTrue(manager.getBirthdays(null, null).isEmpty());

        click("restore");
        assertEquals("Birthdays Restored", ShadowToast.getTextOfLatestToast());
        List<Birthday> restored = manager.getBirthdays(null, null);
        assertEquals(1, restored.size());
        // The restored row keeps its id and every field written before the backup.
        assertEquals(kept.getI_bId(), restored.get(0).getI_bId());
        assertEquals("Una", restored.get(0).getS_firstName());
        assertEquals(kept.getS_dob(), restored.get(0).getS_dob());
        assertEquals("555-0199", restored.get(0).getS_contactNumber());
        assertEquals("Cheers", restored.get(0).getS_customMessage());
    }

    @Test
    public void restoreWithoutABackupToasts() {
        // With nothing backed up in this test, restore only toasts.
        open();
        click("restore");
        assertEquals("Unable to restore birthdays", ShadowToast.getTextOfLatestToast());
    }

    private void installApp(String name, String scheme) {
        // Registers an activity for ACTION_VIEW in the default category with data of the given
        // scheme, so intents with that scheme resolve to it.
        ComponentName app = new ComponentName(name, name + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void rateAppOpensTheStoreOrItsWebPage() {
        // With checkActivities on, starting an intent that nothing resolves fails, so only
        // installed handlers count. With only an https handler, the web page opens; once a market
        // handler exists, the market URI is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp("web.browser", "https");
        open();
        click("rate_app");
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.obnolor.birthdayreminder", web.getDataString());

        installApp("app.store", "market");
        click("rate_app");
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.obnolor.birthdayreminder", market.getDataString());
    }
}
