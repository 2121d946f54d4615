/*
 * Robolectric tests of UserManagerActivity as an add form. setUp clears shared state, taps
 * MainActivity's add button and builds the form from the intent that MainActivity started. The
 * tests then fill fields, click buttons, dialogs and menu items, and check the toasts, whether the
 * form finishes, and what BirthdayManager has stored. The Contacts provider serves one fixed
 * contact, and importContact answers the picker with it so the tests can check how the import
 * fills the form.
 */
package com.obnolor.birthdayreminder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add form, as the list's add button opens UserManagerActivity, and its contact import.
 */
@RunWith(RobolectricTestRunner.class)
public class AddUpdateTest {

    UserManagerActivity form;

    @Before
    public void setUp() throws Exception {
        // Called first so that stored() starts empty in every test; the validation test asserts
        // exactly that.
        TestState.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fbl_fab_add_birthday).performClick();
        // The form is built from the intent MainActivity itself started, so any extras it sets
        // reach the form.
        Intent add = shadowOf(main).getNextStartedActivity();
        form = Robolectric.buildActivity(UserManagerActivity.class, add).setup().get();
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    private List<Birthday> stored() {
        // The tests treat getBirthdays(null, null) as every stored birthday.
        return new BirthdayManager(form).getBirthdays(null, null);
    }

    @Test
    public void saveStoresTheBirthdayWithDefaultsAndGoesBack() {
        field(R.id.am_et_firstName).setText("Frank");
        field(R.id.am_et_dateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maximum date must be within a minute of now, so no future birth date can be
        // chosen.
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
        // Months are zero-based, so 2 is March; the field is expected to read "05 March, 1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the date listener's update is in place before the field
        // is read.
        shadowOf(form.getMainLooper()).idle();
        assertEquals("05 March, 1990", field(R.id.am_et_dateOfBirth).getText().toString());

        form.findViewById(R.id.am_bt_submitBirthday).performClick();
        assertTrue(form.isFinishing());
        Birthday b = stored().get(0);
        assertEquals("Frank", b.getS_firstName());
        assertEquals("05 March, 1990", b.getS_dob());
        // An empty number and e-mail are saved as "NA", and an empty message gets the default
        // greeting.
        assertEquals("NA", b.getS_contactNumber());
        assertEquals("NA", b.getS_emaiId());
        assertEquals("Happy Birthday. Wishing you love and happiness on this special day.", b.getS_customMessage());
    }

    @Test
    public void nameAndDateAreRequired() {
        // Validation is checked in three cases: both missing gives the combined message, then a
        // missing name alone, then a missing date alone. None of them stores anything or closes
        // the form.
        form.findViewById(R.id.am_bt_submitBirthday).performClick();
        assertEquals("Name and DOB are required", ShadowToast.getTextOfLatestToast());
        field(R.id.am_et_dateOfBirth).setText("05 March, 1990");
        form.findViewById(R.id.am_bt_submitBirthday).performClick();
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
        field(R.id.am_et_firstName).setText("Gina");
        field(R.id.am_et_dateOfBirth).setText("");
        form.findViewById(R.id.am_bt_submitBirthday).performClick();
        assertEquals("DOB is required", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void cancelGoesBackWithoutSaving() {
        field(R.id.am_et_firstName).setText("Hal");
        // Cancel closes the form even though a name has been typed, and saves nothing.
        shadowOf(form).clickMenuItem(R.id.menu_add_cancel);
        assertTrue(form.isFinishing());
        assertTrue(stored().isEmpty());
    }

    /** The device's contacts: contact 7, Ivy, with one number and two e-mails. */
    public static class Contacts extends TestState.DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any contacts-table query returns the same single row, id 7 named Ivy. Data queries
            // use the caller's projection, so getString(0) in ContactHelper reads the one value
            // per row.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{7L, "Ivy"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(projection);
            // Data queries for any id other than 7 return no rows.
            if (!"7".equals(selectionArgs[0])) {
                return c;
            }
            // The phone table gives one number; every other data table gives two e-mail addresses.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c.addRow(new Object[]{"555-0100"});
            } else {
                c.addRow(new Object[]{"ivy@home.test"});
                c.addRow(new Object[]{"ivy@work.test"});
            }
            return c;
        }
    }

    /** Taps the import button with READ_CONTACTS held and answers the contact picker. */
    private void importContact(int resultCode) {
        // Registers Contacts under the contacts authority, so the form's queries reach it instead
        // of a real device store.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        form.findViewById(R.id.fau_fab_import_from_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The returned URI ends in id 7, the provider's only contact.
        Intent result = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
        shadowOf(form).receiveResult(pick.intent, resultCode, result);
    }

    @Test
    public void importFillsNameNumberAndTheChosenEmail() {
        importContact(Activity.RESULT_OK);

        assertEquals("Ivy", field(R.id.am_et_firstName).getText().toString());
        assertEquals("555-0100", field(R.id.am_et_contact).getText().toString());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // With one number the field is filled directly. With two e-mails the form asks which one
        // to use; item 1 is the second row, the work address.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        assertEquals("ivy@work.test", field(R.id.am_et_emaild).getText().toString());
    }

    @Test
    public void cancelledPickChangesNothing() {
        importContact(Activity.RESULT_CANCELED);
        // A cancelled result leaves both fields as they were.
        assertEquals("", field(R.id.am_et_firstName).getText().toString());
        assertEquals("", field(R.id.am_et_contact).getText().toString());
    }

    @Test
    public void withoutPermissionTheButtonAsksAndThePickerOpensOnlyOnGrant() {
        form.findViewById(R.id.fau_fab_import_from_contacts).performClick();
        // After a denial the next activity started for a result is not the pick. After a grant the
        // pick is started.
        TestState.answerPermission(form, Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(form).peekNextStartedActivityForResult().intent.getAction());

        form.findViewById(R.id.fau_fab_import_from_contacts).performClick();
        TestState.answerPermission(form, Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
    }
}
