/*
 * Opens the app's SQLite database through one helper created on first request, builds the birthday
 * table from the schema constants, and rebuilds it when the stored version differs from the code's
 * version.
 */
package com.obnolor.birthdayreminder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BirthdayBaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "birthdays.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Kept for the whole process, so every caller gets the same helper.
     */
    private static BirthdayBaseHelper sInstance;
    public static final String TAG = "BirthdayBaseHelper";

    /**
     * Synchronized so that two threads making the first call cannot both construct a helper.
     */
    public static synchronized BirthdayBaseHelper getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new BirthdayBaseHelper(context);
        }
        return sInstance;
    }
    private BirthdayBaseHelper(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    /**
     * Initializes the database.
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Only the id column has a declared type, so SQLite stores every other value with the type
        // it was given. The id is an autoincrement rowid alias, so the ids of deleted rows are not
        // reused.
        db.execSQL("CREATE TABLE " + BirthdayDbSchema.BirthdayTable.NAME + " (" +
                BirthdayDbSchema.BirthdayTable.Cols.ID + " integer primary key autoincrement, " +
                BirthdayDbSchema.BirthdayTable.Cols.FIRST_NAME + ", " +
                BirthdayDbSchema.BirthdayTable.Cols.DOB + ", " +
                BirthdayDbSchema.BirthdayTable.Cols.CONTACT + ", " +
                BirthdayDbSchema.BirthdayTable.Cols.EMAILID + ", " +
                BirthdayDbSchema.BirthdayTable.Cols.CUST_MSG + ", " +
                BirthdayDbSchema.BirthdayTable.Cols.PROFILE_PIC + " default ''" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every version change drops the table with all its rows, then recreates it empty.
        db.execSQL("DROP TABLE " + BirthdayDbSchema.BirthdayTable.NAME);
        onCreate(db);
    }
}
