/*
 * Turns the row a birthday cursor currently points at into a Birthday object, looking up each
 * column by name so the column order in the query does not matter.
 */
package com.obnolor.birthdayreminder.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;

public class BirthdayCursorWrapper extends CursorWrapper
{
    public static final String TAG = "BirthdayCursorWrapper";
    public BirthdayCursorWrapper(Cursor cursor)
    {
        super(cursor);
    }

    /**
     * Retrieves all the fields of Birthday class from database.
     * @return instance of Birthday class.
     */
    public Birthday getBirthday()
    {
        // Reads only the current row, so the caller must first move the cursor onto a valid row,
        // as BirthdayManager.getBirthdays does.
        int id = getInt(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.ID));
        String fName = getString(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.FIRST_NAME));
        String dob = getString(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.DOB));
        String contact = getString(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.CONTACT));
        String emailid = getString(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.EMAILID));
        String custMsg = getString(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.CUST_MSG));
        String profilePicName = getString(getColumnIndex(BirthdayDbSchema.BirthdayTable.Cols.PROFILE_PIC));

        // The DOB text goes through GeneralHelper.getAttachDate, and BirthdayManager writes this
        // column through GeneralHelper.getInsertDate, so the two must agree on the stored format.
        // The constructor takes only the name and date, so the id and the other fields are set
        // afterwards.
        Birthday birthday =  new Birthday(fName,GeneralHelper.getAttachDate(dob));
        birthday.setI_bId(id);
        birthday.setS_contactNumber(contact);
        birthday.setS_emaiId(emailid);
        birthday.setS_customMessage(custMsg);
        birthday.setS_profilePicName(profilePicName);

        return birthday;
    }
}
