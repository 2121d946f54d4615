/*
 * Finds or names the file for a birthday's profile picture, and loads pictures as bitmaps scaled
 * toward a target size and turned upright from their EXIF orientation. getPhotoFile reuses the
 * stored picture path when it names an existing file; otherwise it builds a fresh random name in
 * the app's external Pictures folder. getScaledBitmap decodes at reduced resolution and then
 * rotates.
 */
package com.obnolor.birthdayreminder.handlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.obnolor.birthdayreminder.beans.Birthday;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class UserImageHandler
{
    public static final String TAG = "UserImageHandler";
    public String getPhotoFilename(Birthday birthday)
    {
        Random rand = new Random();
        // The random int may be negative, giving names such as IMG_Ann_-42.jpg.
        int ran_no = rand.nextInt();
        return "IMG_" + birthday.getS_firstName() + "_" + ran_no + ".jpg";
    }

    public File getPhotoFile(Context context, Birthday birthday)
    {
        // The stored profile picture name is treated as a full path.
        File file = userImageExists(birthday.getS_profilePicName());
        if(file == null)
        {
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalFilesDir == null)
            {
                // getExternalFilesDir returns null when external storage is unavailable, so
                // callers must handle a null file.
                file = null;
            }
            else
                file = new File(externalFilesDir, getPhotoFilename(birthday));
        }
        return file;
    }

    public File userImageExists(String image_file)
    {
        File file;
        if(image_file != null)
        {
            file = new File(image_file);
            // A missing path and a directory both count as no image.
            if(!file.exists() || file.isDirectory())
                file = null;
        }
        else
            file = null;
        return file;
    }

    public Bitmap getScaledBitmap(String imageLocation, int destWidth, int destHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageLocation,options);
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;
        int inSampleSize = 1;

        // The ratio compares the shorter source side against the matching target side. Example: a
        // 4000x3000 source for 1080x1920 takes the landscape branch, 3000/1920 = 1.56 rounds to 2,
        // so the decoder reads about 2000x1500. A ratio under 0.5 rounds to 0, which the decoder
        // treats as 1.
        if(srcWidth > destWidth || srcHeight > destHeight)
        {
            if(srcWidth>srcHeight)
                inSampleSize = Math.round(srcHeight/destHeight);
            else
                inSampleSize = Math.round(srcWidth/destWidth);
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap fileBitmap = BitmapFactory.decodeFile(imageLocation,options);

        //for portrait and landscape images
        try
        {
            ExifInterface ei = new ExifInterface(imageLocation);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three rotation tags are handled; flipped and undefined orientations leave
            // the bitmap as decoded. If the EXIF data cannot be read, the error is logged and the
            // unrotated bitmap is returned.
            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    fileBitmap = rotateImage(fileBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    fileBitmap = rotateImage(fileBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    fileBitmap = rotateImage(fileBitmap, 270);
                    break;
            }
        }
        catch(IOException io)
        {
            Log.e(TAG, "getScaledBitmap: ",io);
        }

        return fileBitmap;
    }

    public Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Creates a new, filtered bitmap; a 90 or 270 degree turn swaps its width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public Bitmap getScaledBitmap(String imageLoc, Activity activity)
    {
        Point size = new Point();
        // Uses the display size in pixels as the target size.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return getScaledBitmap(imageLoc, size.x,size.y);
    }
}
