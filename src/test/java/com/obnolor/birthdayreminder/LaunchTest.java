/*
 * Robolectric tests of app launch and the reminder alarm. launch builds whatever activity the
 * manifest gives as the launcher intent; the tests expect SplashActivity, which must start
 * MainActivity after 3 seconds and start nothing if it is destroyed first. A separate test checks
 * that creating MainActivity sets or cancels the poll alarm according to the stored notification
 * setting.
 */
package com.obnolor.birthdayreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.service.PollBirthdayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from the launcher, as the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private ActivityController<Activity> launch() throws Exception {
        // Resolving the launcher intent, instead of naming SplashActivity, also checks which
        // activity the manifest makes the entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(type, launcher).setup();
    }

    @Test
    public void splashOpensTheListAfterThreeSeconds() throws Exception {
        Activity splash = launch().get();
        assertTrue(splash instanceof SplashActivity);
        TextView appName = splash.findViewById(R.id.ass_tv_app_name);
        assertEquals("Birthday Reminder", appName.getText().toString());
        assertNotNull(appName.getTypeface());

        // 2900 ms starts nothing; 200 ms more reaches 3100 ms, past the 3-second delay, so
        // MainActivity is started and the splash finishes.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.abl_lv_birthdayList));
    }

    @Test
    public void splashLeftDuringTheDelayStartsNothing() throws Exception {
        ActivityController<Activity> splash = launch();
        // Destroyed before the delay ends; idling 5 seconds afterwards shows that the delayed
        // start no longer fires.
        splash.pause().stop().destroy();
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void mainActivityKeepsTheAlarmInStepWithTheSetting() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // With settings as reset, MainActivity schedules the alarm. After notifications are turned
        // off, a new MainActivity cancels it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PollBirthdayService.isServiceAlarmOn(context));
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());

        new AppPreferenceHandler(context).setNotificationEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(PollBirthdayService.isServiceAlarmOn(context));
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
