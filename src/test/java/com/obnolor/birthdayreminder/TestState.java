package com.obnolor.birthdayreminder;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayBaseHelper;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.handlers.SharedPreferenceHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields between tests: the singletons that hold the first test's
 * context are dropped here, so each test gets a fresh database and fresh preferences.
 */
public class TestState {

    public static void reset() throws Exception {
        Field helper = BirthdayBaseHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((BirthdayBaseHelper) helper.get(null)).close();
        }
        clear(BirthdayBaseHelper.class, "sInstance");
        clear(SharedPreferenceHandler.class, "sharedPreferencesHandler");
        clear(SharedPreferenceHandler.class, "sharedPrefs");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The device's permission dialog: answers the request for one permission that the activity
     * made last, granting it or not.
     */
    public static void answerPermission(Activity activity, String permission, int result) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /** A provider of the device's, played by a test: it only answers queries and calls. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** "dd MMMM, yyyy" for the day that is days away from today, years back. */
    public static String dob(int days, int yearsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** Stores a birthday as the form does and returns it with its id. */
    public static Birthday store(String name, String dob) {
        BirthdayManager manager = new BirthdayManager(RuntimeEnvironment.getApplication());
        Birthday birthday = new Birthday(name, dob);
        manager.addBirthday(birthday);
        for (Birthday b : manager.getBirthdays(null, null)) {
            if (b.getS_firstName().equals(name)) {
                return b;
            }
        }
        return null;
    }
}
