/*
 * Performs the reads and writes of birthday rows on the shared writable database. Writes build
 * their column values with getContentValue. Reads go through queryBirthday, and getBirthdays walks
 * that cursor row by row into Birthday objects via BirthdayCursorWrapper. insertOrReplace is the
 * path restore uses to put rows back under their saved ids.
 */
package com.obnolor.birthdayreminder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;

import java.util.ArrayList;
import java.util.List;

public class BirthdayManager
{
    private SQLiteDatabase mBirthdayDatabase;
    private Context mContext;
    public static final String TAG = "BirthdayManager";
    public BirthdayManager(Context context)
    {
        mContext = context.getApplicationContext();
        // The database is opened once here and kept for the object's lifetime, and because the
        // helper is a singleton every manager shares the same database.
        mBirthdayDatabase = BirthdayBaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Creates a content values object mapping data from birthday object to database table.
     * @param birthday
     * @return
     */
    public  ContentValues getContentValue(Birthday birthday)
    {
        // The id is left out, so an insert gets a new id from SQLite; updates keep the row's id
        // because they match on it.
        ContentValues values = new ContentValues();
        values.put(BirthdayDbSchema.BirthdayTable.Cols.FIRST_NAME,birthday.getS_firstName());
        values.put(BirthdayDbSchema.BirthdayTable.Cols.DOB,GeneralHelper.getInsertDate(birthday.getS_dob()));
        values.put(BirthdayDbSchema.BirthdayTable.Cols.CONTACT,birthday.getS_contactNumber());
        values.put(BirthdayDbSchema.BirthdayTable.Cols.EMAILID,birthday.getS_emaiId());
        values.put(BirthdayDbSchema.BirthdayTable.Cols.CUST_MSG,birthday.getS_customMessage());
        values.put(BirthdayDbSchema.BirthdayTable.Cols.PROFILE_PIC,birthday.getS_profilePicName());

        return values;
    }

    /**
     * Adds new birthday in database.
     * @param birthday
     */
    public void addBirthday(Birthday birthday)
    {
        ContentValues values = getContentValue(birthday);
        mBirthdayDatabase.insert(BirthdayDbSchema.BirthdayTable.NAME, null, values);
    }

    public void updateBirthday(Birthday birthday)
    {
        int id = birthday.getI_bId();
        ContentValues values = getContentValue(birthday);
        // The id is bound as a string argument; if no row has that id, nothing changes and no
        // error is raised.
        mBirthdayDatabase.update(BirthdayDbSchema.BirthdayTable.NAME,
                values,
                BirthdayDbSchema.BirthdayTable.Cols.ID + " = ?",
                new String[] {String.valueOf(id)});
    }

    public void insertOrReplace(Birthday birthday)
    {
        ContentValues values = getContentValue(birthday);
        // Unlike addBirthday, this writes the id too. With CONFLICT_REPLACE, a row that already
        // holds that id is deleted and replaced; otherwise a new row is inserted with that id.
        values.put(BirthdayDbSchema.BirthdayTable.Cols.ID, birthday.getI_bId());
        mBirthdayDatabase.insertWithOnConflict(BirthdayDbSchema.BirthdayTable.NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBirthday(int id)
    {
        mBirthdayDatabase.delete(BirthdayDbSchema.BirthdayTable.NAME,
                BirthdayDbSchema.BirthdayTable.Cols.ID + " = ?",
                new String[] {String.valueOf(id)});
    }
    /**
     * Queries the database.
     * @param whereClause : Condition to be fulfilled. Use "?" for value.
     * @param whereArgs : Arguments to fill in "?" of whereClause.
     * @return
     */
    public BirthdayCursorWrapper queryBirthday(String whereClause, String[] whereArgs)
    {
        // A null column list selects every column. Rows are ordered by SQLite's date() of the
        // stored DOB text; text that date() cannot parse gives NULL, which sorts first. The caller
        // owns the returned cursor and must close it.
        Cursor cursor = mBirthdayDatabase.query(BirthdayDbSchema.BirthdayTable.NAME,
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "date(" + BirthdayDbSchema.BirthdayTable.Cols.DOB + ")");

        return new BirthdayCursorWrapper(cursor);
    }

    /**
     * Fetches the Birthdays data from database based on 'whereClause' and 'whereArgs'.
     * @param whereClause : Condition to be fulfilled. Use "?" for value.
     * @param whereArgs : Arguments to fill in "?" of whereClause.
     * @return
     */
    public List<Birthday> getBirthdays(String whereClause, String[] whereArgs)
    {
        List<Birthday> birthdays = new ArrayList<>();

        BirthdayCursorWrapper cursor = queryBirthday(whereClause,whereArgs);

        try
        {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned. The finally block closes the cursor even if a
            // row fails to convert.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                birthdays.add(cursor.getBirthday());
                cursor.moveToNext();
            }
        }
        finally
        {
            cursor.close();
        }
        return birthdays;
    }
}
