/*
 * Robolectric tests of the profile screen, reached as a user reaches it. open stores one birthday,
 * adds its contact, e-mail and message, starts MainActivity, taps the first list row and builds
 * UserManagerActivity from the intent that tap started. The profile and birthday fields it sets
 * are what the text, idle, choosePhotoOption and storedPicture helpers read, so open must come
 * first in each test. Clicks, menu items, permission answers and activity results are then fed in
 * and checked against the views, the started intents, the toasts and the rows in BirthdayManager.
 * The nested Media provider shares its static path and scanned fields with the picture tests.
 */
package com.obnolor.birthdayreminder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A birthday's profile as a tap on the list opens it: its texts, edit, the call, SMS and e-mail
 * buttons, and its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The activity under test; open sets it, and the edit test replaces it with one built from a
     * fresh intent.
     */
    UserManagerActivity profile;
    /**
     * The stored row as TestState.store returns it, carrying its database id, which the edit test
     * compares after the update.
     */
    Birthday birthday;

    @Before
    public void setUp() throws Exception {
        // Each test counts stored rows or taps row 0, so the database must start empty.
        TestState.reset();
    }

    private void open(String name, String dob, String contact) {
        birthday = TestState.store(name, dob);
        // store only passes a name and a date of birth to the constructor, so the other fields are
        // set here and written back by updateBirthday under the same id.
        birthday.setS_contactNumber(contact);
        birthday.setS_emaiId("kim@home.test");
        birthday.setS_customMessage("Have a great day");
        new BirthdayManager(RuntimeEnvironment.getApplication()).updateBirthday(birthday);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = main.findViewById(R.id.abl_lv_birthdayList);
        // Row 0 is the birthday just stored, since reset left it the only one.
        listView.performItemClick(null, 0, 0);
        Intent tap = shadowOf(main).getNextStartedActivity();
        // Building the profile from the list's own intent means it receives the birthday exactly
        // as a real tap hands it over.
        profile = Robolectric.buildActivity(UserManagerActivity.class, tap).setup().get();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private void idle() {
        // Runs the tasks posted to the main looper, so views that a click brings in, such as the
        // edit form, exist before findViewById looks for them.
        shadowOf(profile.getMainLooper()).idle();
    }

    @Test
    public void profileShowsTheBirthday() {
        // dob(12, 21) puts the birthday 12 days ahead and 21 years back, so the profile shows "12
        // days left" and the age reached at that coming birthday, 21.
        open("Kim", TestState.dob(12, 21), "+1 555");
        assertEquals("Kim", text(R.id.aup_tv_name));
        assertEquals(TestState.dob(12, 21), text(R.id.aup_tv_dateOfBirth));
        assertEquals("+1 555", text(R.id.aup_tv_contact));
        assertEquals("kim@home.test", text(R.id.aup_tv_emaild));
        assertEquals("Have a great day", text(R.id.aup_tv_custmsg));
        assertEquals("12 days left", text(R.id.aup_tv_daysLeft));
        assertEquals("Turns 21", text(R.id.aup_tv_age));
    }

    @Test
    public void editUpdatesUnderTheSameIdAndShowsTheProfile() {
        open("Kim", TestState.dob(1, 21), "NA");
        // The picture path is stored, and the profile is rebuilt from newIntent with the updated
        // object under "birthdayobject", so the later check proves that an edit keeps a picture it
        // does not touch.
        String picture = "/pictures/kim.jpg";
        birthday.setS_profilePicName(picture);
        new BirthdayManager(profile).updateBirthday(birthday);
        profile = Robolectric.buildActivity(UserManagerActivity.class,
                UserManagerActivity.newIntent(profile).putExtra("birthdayobject", birthday)).setup().get();
        // dob(1, 21) is one day ahead, which the profile words as "Tomorrow".
        assertEquals("Tomorrow", text(R.id.aup_tv_daysLeft));

        profile.findViewById(R.id.aup_ib_edit).performClick();
        idle();
        EditText name = profile.findViewById(R.id.am_et_firstName);
        assertEquals("Kim", name.getText().toString());
        // The stored contact "NA" appears as an empty field in the edit form.
        assertEquals("", ((EditText) profile.findViewById(R.id.am_et_contact)).getText().toString());
        name.setText("Kimberly");
        profile.findViewById(R.id.am_bt_updateBirthday).performClick();
        idle();

        assertEquals("Kimberly", text(R.id.aup_tv_name));
        // Exactly one row with the first id shows that the edit updated the birthday rather than
        // inserting a second one.
        java.util.List<Birthday> stored = new BirthdayManager(profile).getBirthdays(null, null);
        assertEquals(1, stored.size());
        assertEquals(birthday.getI_bId(), stored.get(0).getI_bId());
        assertEquals("Kimberly", stored.get(0).getS_firstName());
        assertEquals(picture, stored.get(0).getS_profilePicName());
    }

    @Test
    public void cancelledEditShowsTheProfileUnchanged() {
        // A birthday on the current day reads "Today"; here the edit form is reached through the
        // menu item instead of the button.
        open("Kim", TestState.dob(0, 21), "NA");
        assertEquals("Today", text(R.id.aup_tv_daysLeft));
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        idle();
        ((EditText) profile.findViewById(R.id.am_et_firstName)).setText("Other");
        shadowOf(profile).clickMenuItem(R.id.menu_add_cancel);
        idle();
        // After cancelling, both the profile and the stored row still hold the first name, so the
        // "Other" typed into the form was dropped.
        assertEquals("Kim", text(R.id.aup_tv_name));
        assertEquals("Kim", new BirthdayManager(profile).getBirthdays(null, null).get(0).getS_firstName());
    }

    @Test
    public void callSmsAndEmailStartTheirApps() {
        open("Kim", TestState.dob(5, 30), "+1 555");
        ShadowActivity shadow = shadowOf(profile);

        // No permission is granted yet, so the first click only asks for CALL_PHONE; once
        // answerPermission grants it, the call intent follows, with the number raw in a tel: URI.
        profile.findViewById(R.id.aup_ib_call).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        TestState.answerPermission(profile, Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555", call.getData().toString());

        profile.findViewById(R.id.aup_ib_message).performClick();
        // Takes the SMS permission request off the started-activity queue, as the call check above
        // did, so the next read returns the SMS intent itself.
        shadow.getNextStartedActivity();
        TestState.answerPermission(profile, Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto: URI carries the number encoded, "+" as %2B and the space as %20, and the
        // custom message goes along as sms_body.
        assertEquals("smsto:%2B1%20555", sms.getData().toString());
        assertEquals("Have a great day", sms.getStringExtra("sms_body"));

        // E-mail asks for no permission and goes through a chooser; the wrapped intent in
        // EXTRA_INTENT holds the subject, the custom message and the address as the first entry of
        // EXTRA_EMAIL.
        profile.findViewById(R.id.aup_ib_email).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Happy Birthday", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Have a great day", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("kim@home.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void withoutANumberCallAndSmsToast() {
        // Both permissions are granted before the profile opens, so the toasts can only come from
        // the "NA" contact and not from a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        open("Kim", TestState.dob(5, 30), "NA");
        profile.findViewById(R.id.aup_ib_call).performClick();
        assertEquals("Contact not available. Edit to enter contact", ShadowToast.getTextOfLatestToast());
        // Clears the call's toast so that the next assertion sees a toast made by the SMS button.
        ShadowToast.reset();
        profile.findViewById(R.id.aup_ib_message).performClick();
        assertEquals("Contact not available. Edit to enter contact", ShadowToast.getTextOfLatestToast());
        // Nothing was started, not even a permission request.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /**
     * Writes an 8 by 8 RGB PNG, making its folders first, so a real decodable file lies at the
     * path.
     */
    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Taps the picture and picks an item of the dialog that opens; the tests use 0 to take a photo
     * and 1 to choose from the gallery.
     */
    private void choosePhotoOption(int which) {
        profile.findViewById(R.id.aup_iv_userImage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    private String storedPicture() {
        return new BirthdayManager(profile).getBirthdays(null, null).get(0).getS_profilePicName();
    }

    private static int shownResource(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Robolectric's drawable shadow reports the resource id a drawable came from, so a picture
        // loaded from a file gives a value other than R.drawable.stark.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void takePhotoWritesThePersonsFileAndShowsIt() throws Exception {
        // A fake camera activity whose filter matches ACTION_IMAGE_CAPTURE in the default category
        // lets the profile find a camera app; the next test, which has none, gets a toast instead.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ComponentName cameraApp = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter filter = new IntentFilter(capture.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
        // Registers Media under the media store's authority, so the activity's call there is
        // answered with the URI of image 9.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        open("Kim", TestState.dob(5, 30), "NA");
        ImageView picture = profile.findViewById(R.id.aup_iv_userImage);
        // With no picture stored, the profile shows the stark drawable.
        assertEquals(R.drawable.stark, shownResource(picture));

        choosePhotoOption(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(capture.getAction(), camera.intent.getAction());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The activity named the file for the person, starting with "IMG_" and the first name, and
        // handed its path to Media.call.
        assertTrue(Media.scanned.getName().startsWith("IMG_Kim_"));
        // Plays the camera: the image is written to that file before the result comes back with no
        // data, so the activity must use the file it chose.
        image(Media.scanned);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertNotEquals(R.drawable.stark, shownResource(picture));
        assertEquals(Media.scanned.getPath(), storedPicture());

        // A fresh list activity also shows the new picture in the row, so the path reached the
        // stored birthday.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = main.findViewById(R.id.abl_lv_birthdayList);
        ImageView row = listView.getAdapter().getView(0, null, listView).findViewById(R.id.lbr_iv_userImage);
        assertNotEquals(R.drawable.stark, shownResource(row));
    }

    @Test
    public void withoutACameraAppTakePhotoToasts() {
        // No camera activity is registered in this test, so taking a photo only toasts.
        open("Kim", TestState.dob(5, 30), "NA");
        choosePhotoOption(0);
        assertEquals("Camera not available", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The device's media provider: image 3 lies at the path that the test gives it, and the file
     * handed to the camera is scanned into image 9.
     */
    public static class Media extends TestState.DeviceProvider {
        /**
         * The DATA value that every query returns; a test sets it, and null stands for an image
         * with no local file.
         */
        static String path;
        /**
         * The file named by the argument of the last call.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path given as arg and, whatever the method, returns image 9's URI under
            // EXTRA_STREAM.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI and the selection and returns one row whose DATA column holds path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
    }

    @Test
    public void choosingFromTheGalleryStoresThePickedPath() throws Exception {
        // The picked file lives under the cache directory, so the stored path names a real file.
        Media.path = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/beach.png")).getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        open("Kim", TestState.dob(5, 30), "NA");

        choosePhotoOption(1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Image 3 is resolved through Media.query to path, which becomes the stored picture and
        // replaces the stark drawable.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3")));

        assertEquals(Media.path, storedPicture());
        assertNotEquals(R.drawable.stark, shownResource((ImageView) profile.findViewById(R.id.aup_iv_userImage)));

        // An image with no local file keeps the picture that was stored.
        String beach = Media.path;
        Media.path = null;
        // Media ignores the URI, so the only difference between image 4 and image 3 is that image
        // 4's row has a null DATA.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4")));
        assertEquals(beach, storedPicture());
    }
}
