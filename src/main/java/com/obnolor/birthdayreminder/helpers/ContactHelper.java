/*
 * Collects the values of one column from a contact's data rows. The two public methods choose
 * either the phone table with its number column or the e-mail table with its address column.
 * getDetails then queries that table filtered by contact id and copies each row's value, in cursor
 * order, into a new list. The class holds no state between calls.
 */
package com.obnolor.birthdayreminder.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a contact's phone numbers and e-mail addresses from its ContactsContract data rows.
 */
public class ContactHelper {
    public static final String TAG = "ContactHelper";

    public List<String> getPhoneDetails(Context context, long contactId) {
        return getDetails(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, contactId);
    }

    public List<String> getEmailDetails(Context context, long contactId) {
        return getDetails(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, contactId);
    }

    /**
     * Empty when the contact has no such rows.
     */
    private List<String> getDetails(Context context, Uri uri, String column, long contactId) {
        List<String> details = new ArrayList<>();
        // Because the projection holds only the requested column, getString(0) below reads that
        // column. The id is passed as a selection argument string.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        // A null cursor gives the same empty list as a contact with no rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                details.add(cursor.getString(0));
            }
            cursor.close();
        }
        return details;
    }
}
