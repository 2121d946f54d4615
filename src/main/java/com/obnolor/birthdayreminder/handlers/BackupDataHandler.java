/*
 * Copies all birthdays between the database and one JSON file in external storage. backupToFile
 * reads every row through BirthdayManager, serialises the list with JsonHelper and overwrites the
 * file. readBirthdaysFromFile reads the whole file, parses it back into Birthdays and upserts each
 * one by id. Both resolve the path through openBackUpFile first and report the outcome with a
 * toast.
 */
package com.obnolor.birthdayreminder.handlers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;
import com.obnolor.birthdayreminder.helpers.JsonHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class BackupDataHandler
{
    private List<Birthday> birthdays;
    private BirthdayManager bmanager;
    private File backupFile;
    private JsonHelper jsonHelper;
    private Context context;
    public static final String BACKUP_FOLDER_NAME = "/BirthdayReminder/Backup";
    public static final String BACKUP_FILE_NAME = "birthdays.json";
    public static final String TAG = "BackupDataHandler";
    public BackupDataHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Reads all the birthdays from database and writes them to the backup json file.
     */
    public void backupToFile()
    {
        bmanager = new BirthdayManager(context);
        // A null clause and null arguments select every row.
        birthdays = bmanager.getBirthdays(null,null);
        jsonHelper = new JsonHelper();
        openBackUpFile();
        OutputStreamWriter outputStreamWriter = null;
        try
        {
            // FileOutputStream without append truncates the file, so each backup replaces the
            // previous one entirely.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(backupFile));
            outputStreamWriter.write(jsonHelper.convertListToJson(birthdays));
            outputStreamWriter.close();
            GeneralHelper.toastMaker(context,"Birthdays Backed Up");
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "Write IO Exception", ioe);
            GeneralHelper.toastMaker(context,"Unable to open file");
            // The writer is closed here only on failure; on success it was already closed inside
            // the try.
            closeStream(outputStreamWriter);
        }
    }

    /**
     * Reads all the data from the backup json file and writes it to the database.
     */
    public void readBirthdaysFromFile()
    {
        openBackUpFile();
        String readString = "";
        InputStreamReader inputStreamReader = null;
        try
        {
            inputStreamReader = new InputStreamReader(new FileInputStream(backupFile));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str;
            StringBuilder temp = new StringBuilder();
            // readLine drops line breaks, so the lines are joined without them; the JSON stays
            // valid because raw newlines can only appear between tokens.
            while ((str = bufferedReader.readLine()) != null)
                temp.append(str);
            readString = temp.toString();
            bufferedReader.close();
            inputStreamReader.close();
        }
        catch (IOException ioe)
        {
            Log.e(TAG, "Read IO Exception", ioe);
            GeneralHelper.toastMaker(context,"Unable to restore birthdays");
            // Returning here leaves the database untouched. This path is also taken when the file
            // is missing, because FileInputStream then throws FileNotFoundException, which is an
            // IOException.
            closeStream(inputStreamReader);
            return;
        }

        jsonHelper = new JsonHelper();
        List<Birthday> birthdays = jsonHelper.convertJsonToList(readString);
        bmanager = new BirthdayManager(context);
        for (Birthday bday: birthdays)
        {
            // insertOrReplace keeps each saved id: a row with the same id is overwritten, rows
            // absent from the file stay, and new ids are inserted as they are.
            bmanager.insertOrReplace(bday);
        }
        GeneralHelper.toastMaker(context,"Birthdays Restored");
    }

    /**
     * Closes a stream that a failed write or read left open.
     */
    private void closeStream(Closeable stream)
    {
        try
        {
            if (stream != null)
                stream.close();
        }
        catch (IOException ioe)
        {
            // The error has been reported already.
        }
    }

    /**
     * Points to the backup json file and creates the backup folder if it does not exist.
     * path: {ExternalStorage Directory}/BirthdayReminder/Backup/birthdays.json
     */
    private void openBackUpFile()
    {
        File path = new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER_NAME);
        // On restore the folder may be created here and still hold no file, which leads to the
        // read failure handled above.
        if (!path.exists())
        {
            // Make it, if it doesn't exist
            path.mkdirs();
        }
        // Only the path is set here; on backup the FileOutputStream creates the file itself.
        backupFile = new File(path,BACKUP_FILE_NAME);
    }
}
