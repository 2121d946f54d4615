/*
 * Robolectric tests of the reminder path from alarm to notification. setUp makes the ring volume
 * non-zero, makes every media source playable and records each created MediaPlayer. fireAlarm
 * sends the scheduled alarm's PendingIntent and runs the PollBirthdayService it starts on the test
 * thread. The tests check the notifications posted for today's birthdays, the sound played, the
 * profile opened by a notification tap, and how a boot broadcast reschedules the alarm.
 */
package com.obnolor.birthdayreminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.service.PollBirthdayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily alarm, PollBirthdayService and the boot broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    Context context;
    AlarmManager alarmManager;
    List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The device's sounds: every ringtone Uri is a playable sound, and the ringer is not silent.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A ringer volume above zero keeps the device from counting as silent.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Every data source reports a 1000 ms length and no preparation delay, so any ringtone URI
        // can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects each MediaPlayer's shadow as it is created, so tests can count sounds and read
        // what was played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Fires the scheduled alarm and runs the service that it starts. */
    private void fireAlarm() throws Exception {
        // operation is the alarm's PendingIntent; sending it does what AlarmManager would do when
        // the alarm fires.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PollBirthdayService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so its results are visible right
        // after this returns.
        Robolectric.buildIntentService(PollBirthdayService.class, started).create().handleIntent();
    }

    @Test
    public void theAlarmPostsOneNotificationPerBirthdayToday() throws Exception {
        TestState.store("Ada", TestState.dob(0, 30));
        TestState.store("Ben", TestState.dob(0, 41));
        // Cal's birthday is tomorrow, so only Ada and Ben give notifications: two posts but just
        // one sound.
        TestState.store("Cal", TestState.dob(1, 30));
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        new AppPreferenceHandler(context).setRingtone(tone.toString());
        Robolectric.buildActivity(MainActivity.class).setup();

        fireAlarm();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        List<String> titles = new ArrayList<>();
        for (Notification n : posted) {
            titles.add(shadowOf(n).getContentTitle().toString());
            assertEquals("Click here to wish them well", shadowOf(n).getContentText().toString());
        }
        // Sorted because the test does not rely on the order of posting.
        Collections.sort(titles);
        assertEquals("Ada's birthday today", titles.get(0));
        assertEquals("Ben's birthday today", titles.get(1));

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(context, tone), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        Notification first = shadowOf(nm).getNotification(0);
        // The tap intent opens the profile, and the profile's name plus "'s birthday today" must
        // equal the notification title.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        UserManagerActivity profile = Robolectric.buildActivity(UserManagerActivity.class, tap).setup().get();
        assertEquals(shadowOf(first).getContentTitle().toString(),
                ((TextView) profile.findViewById(R.id.aup_tv_name)).getText() + "'s birthday today");
    }

    @Test
    public void noBirthdayTodayPostsNothing() throws Exception {
        TestState.store("Cal", TestState.dob(1, 30));
        Robolectric.buildActivity(MainActivity.class).setup();
        fireAlarm();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(players.isEmpty());
    }

    @Test
    public void withNoRingtoneChosenTheDefaultNotificationSoundPlays() throws Exception {
        TestState.store("Ada", TestState.dob(0, 30));
        Robolectric.buildActivity(MainActivity.class).setup();
        fireAlarm();
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void bootSetsTheAlarmAtTheChosenTimeOnlyWhenNotificationsAreOn() {
        // A time chosen days ago, an hour later in the day than now: it next comes today.
        Calendar chosen = Calendar.getInstance();
        // Chosen as one hour from now, three days ago. Boot should schedule the same clock time
        // for today, so adding the 3 days back gives the exact expected trigger.
        chosen.add(Calendar.HOUR_OF_DAY, 1);
        chosen.add(Calendar.DATE, -3);
        new AppPreferenceHandler(context).setNotificationTime(chosen.getTimeInMillis());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(context.getMainLooper()).idle();
        assertTrue(PollBirthdayService.isServiceAlarmOn(context));
        chosen.add(Calendar.DATE, 3);
        assertEquals(chosen.getTimeInMillis(), shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());

        // The alarm is cancelled first so the second broadcast's result can be seen; with
        // notifications off, boot sets no alarm.
        PollBirthdayService.setServiceAlarm(context, false);
        new AppPreferenceHandler(context).setNotificationEnabled(false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(context.getMainLooper()).idle();
        assertFalse(PollBirthdayService.isServiceAlarmOn(context));
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
