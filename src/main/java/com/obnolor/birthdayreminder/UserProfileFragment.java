/*
 * Shows one birthday entry that arrives as a serialized fragment argument, fills the text views
 * from it, and wires buttons to call, text, email, edit and change-photo actions. The hosting
 * activity must implement OnStartEditBirthday, because onAttach casts it and both the edit button
 * and the edit menu item hand the birthday back through it. On Android M and later, call and SMS
 * first check their runtime permission; when it is missing they request it and resume in
 * onRequestPermissionsResult. A new photo comes either from the camera, which writes into the file
 * given by UserImageHandler, or from the gallery, whose content URI is resolved to a file path.
 * When an image is found, both routes end in updateUserProfilePic, which stores the path on the
 * birthday and saves it through BirthdayManager.
 */
package com.obnolor.birthdayreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.constants.AppConstants;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.handlers.UserImageHandler;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;

import java.io.File;

public class UserProfileFragment extends Fragment {

    /**
     * Request codes tell results apart: the camera and gallery codes are matched in
     * onActivityResult, and the call and SMS codes in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    public static final int REQUEST_CALL_PHONE = 3;
    public static final int REQUEST_SEND_SMS = 4;
    public static final int REQUEST_SEND_EMAIL = 5;
    public static final String TAG = "UserProfileFragment";
    /**
     * Set from the arguments in onCreateView; every action reads from it, and updateUserProfilePic
     * changes and saves it.
     */
    Birthday birthday;
    OnStartEditBirthday onStartEditBirthday;
    BirthdayManager birthdayManager;
    View view;
    TextView tv_name, tv_dob, tv_age, tv_contact, tv_email, tv_custmsg, tv_daysLeft;
    ImageButton ibt_edit, ibt_call, ibt_email, ibt_msg, ibt_editUserImage;
    ImageView iv_userImage;
    UserImageHandler uImgHand;
    File userImageFile;
    /**
     * True only when a photo file could be obtained and some installed activity can handle the
     * capture intent.
     */
    boolean canTakePhoto;
    /**
     * Gets EXTRA_OUTPUT in onCreateView when a camera is usable, so the camera writes the full
     * image into userImageFile rather than returning it in the result intent.
     */
    final Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    final Intent selectImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    PackageManager packageManager ;


    //Callbacks
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement OnStartEditBirthday, so
        // every host of this fragment needs that interface.
        onStartEditBirthday = (OnStartEditBirthday) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Without this, onCreateOptionsMenu is never called and the edit menu item does not
        // appear.
        setHasOptionsMenu(true);

        tv_name = (TextView) view.findViewById(R.id.aup_tv_name);
        tv_dob = (TextView) view.findViewById(R.id.aup_tv_dateOfBirth);
        tv_age = (TextView) view.findViewById(R.id.aup_tv_age);
        tv_daysLeft = (TextView) view.findViewById(R.id.aup_tv_daysLeft);
        tv_contact = (TextView) view.findViewById(R.id.aup_tv_contact);
        tv_email = (TextView) view.findViewById(R.id.aup_tv_emaild);
        tv_custmsg = (TextView) view.findViewById(R.id.aup_tv_custmsg);

        ibt_edit = (ImageButton) view.findViewById(R.id.aup_ib_edit);
        ibt_msg = (ImageButton) view.findViewById(R.id.aup_ib_message);
        ibt_call = (ImageButton) view.findViewById(R.id.aup_ib_call);
        ibt_email = (ImageButton) view.findViewById(R.id.aup_ib_email);
        ibt_editUserImage = (ImageButton) view.findViewById(R.id.aup_iv_edit_user_image);

        iv_userImage = (ImageView) view.findViewById(R.id.aup_iv_userImage) ;

        // Initialize birthday object and data
        birthday = (Birthday) getArguments().getSerializable(AppConstants.BIRTHDAY_OBJECT);
        // The fragment must be created with a Birthday under AppConstants.BIRTHDAY_OBJECT; without
        // it the reads below fail.
        tv_name.setText(birthday.getS_firstName());
        tv_dob.setText(birthday.getS_dob());
        tv_contact.setText(birthday.getS_contactNumber());
        tv_email.setText(birthday.getS_emaiId());
        tv_custmsg.setText(birthday.getS_customMessage());
        int daysLeft = birthday.getI_daysLeft();
        // A count of 0 shows "Today" and 1 shows "Tomorrow"; any other value, such as 12, shows
        // "12 days left".
        if (daysLeft == 0){
            tv_daysLeft.setText("Today");
        }
        else if (daysLeft == 1){
            tv_daysLeft.setText("Tomorrow");
        }
        else {
            tv_daysLeft.setText(birthday.getI_daysLeft() + " days left");
        }
        tv_age.setText("Turns " + birthday.getI_age());

        // Tapping the message or email text shows its full value as a toast.
        tv_custmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralHelper.toastMaker(getActivity(), birthday.getS_customMessage());
            }
        });

        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralHelper.toastMaker(getActivity(), birthday.getS_emaiId());
            }
        });

        ibt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartEditBirthday.onBirthdayEdit(birthday);

            }
        });

        ibt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and later CALL_PHONE must be granted at runtime; below M it is granted at
                // install, so the call starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CALL_PHONE) ;
                    if(permission == PackageManager.PERMISSION_GRANTED)
                    {
                        initiateCallProfile();
                    }
                    else
                    {
                        // The fragment's own requestPermissions sends the answer back to this
                        // fragment's onRequestPermissionsResult, where a grant continues the call.
                        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                    }
                }
                else
                {
                    initiateCallProfile();
                }

            }
        });

        ibt_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same runtime permission flow as the call button, for SEND_SMS and
                // REQUEST_SEND_SMS.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.SEND_SMS) ;
                    if(permission == PackageManager.PERMISSION_GRANTED)
                    {
                        initiateSmsProfile();
                    }
                    else
                    {
                        requestPermissions(new String[]{android.Manifest.permission.SEND_SMS}, REQUEST_SEND_SMS);
                    }
                }
                else
                {
                    initiateSmsProfile();
                }


            }
        });

        ibt_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateEmailProfile();
            }
        });

        uImgHand = new UserImageHandler();

        // May return null, and canTakePhoto and updatePhotoView both check for that.
        userImageFile = uImgHand.getPhotoFile(getActivity(), birthday);

        packageManager = getActivity().getPackageManager();

        canTakePhoto = userImageFile != null &&
                captureImage.resolveActivity(packageManager) != null;
        if (canTakePhoto) {
            Uri uri = Uri.fromFile(userImageFile);
            captureImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // Shows the saved photo if its file already exists, otherwise the default image.
        updatePhotoView();


        // The picture itself and the small edit button over it open the same photo dialog.
        iv_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateDialogBuilder();
            }
        });

        ibt_editUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateDialogBuilder();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_user_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does the same as the edit button; control still falls through to super, so the method
        // returns the superclass result.
        if (item.getItemId() == R.id.menu_profile_edit){
                onStartEditBirthday.onBirthdayEdit(birthday);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // The camera has already written into userImageFile through EXTRA_OUTPUT, so reloading
        // that file is enough.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK){
            updatePhotoView();
        }

        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK){


            // The picked content URI is resolved to a file path through the DATA column, because
            // that path is what gets scaled and saved as the profile picture name. An image with
            // no row or no local path leaves the picture as it was.
            Uri selectedImageData = data.getData();
            String[] projections = {MediaStore.Images.Media.DATA} ;

            CursorLoader cursorLoader = new CursorLoader(getActivity(), selectedImageData, projections, null, null, null) ;
            Cursor cursor = cursorLoader.loadInBackground() ;
            if (cursor == null) return;
            // An empty cursor gives no row, so the path stays null and the method returns without
            // changing the picture.
            String pathToFile = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
            cursor.close();
            if (pathToFile == null) return;

            // The selected file is scaled before display, and its path, not a copy of the image,
            // becomes the stored profile picture.
            Bitmap bitmap = uImgHand.getScaledBitmap(pathToFile, getActivity());

            iv_userImage.setImageBitmap(bitmap);
            updateUserProfilePic(pathToFile);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CALL_PHONE)
        {
            // An empty grantResults array or a denial does nothing, so the user must tap the
            // button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                initiateCallProfile();
            }
        }
        else if (requestCode == REQUEST_SEND_SMS)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                initiateSmsProfile();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // User defined methods
    public void updatePhotoView(){
        Bitmap bitmap ;
        // The file path can exist before any photo has been taken, so the file's presence decides
        // whether there is a picture.
        if (userImageFile != null && userImageFile.exists()){
            bitmap = uImgHand.getScaledBitmap(userImageFile.getPath(),getActivity());
            iv_userImage.setImageBitmap(bitmap);
            // The path is saved to the database each time a photo is shown, including on every
            // view creation.
            updateUserProfilePic(userImageFile.getPath());
        }
        else{
            // Used when no photo file is available.
            iv_userImage.setImageDrawable(getResources().getDrawable(R.drawable.stark));
        }
    }

    public void initiateCallProfile(){
        String call = birthday.getS_contactNumber();
        // "NA" marks an entry with no contact number; then only a toast is shown.
        if (call.equals("NA")){
            GeneralHelper.toastMaker(getActivity(),"Contact not available. Edit to enter contact");
        }
        else {
            // ACTION_CALL dials at once rather than opening the dialer, which is why CALL_PHONE is
            // checked before this runs.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call));
            startActivity(callIntent);
        }
    }

    public void initiateSmsProfile(){
        if (birthday.getS_contactNumber().equals("NA")){
            GeneralHelper.toastMaker(getActivity(), "Contact not available. Edit to enter contact");
        }
        else {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            // The smsto scheme with ACTION_SENDTO limits the choice to messaging apps, and
            // Uri.encode escapes characters such as "+" or spaces in the number.
            Uri uri = Uri.parse("smsto:" + Uri.encode(birthday.getS_contactNumber()));
            smsIntent.setData(uri);
            // The custom message is prefilled as the text body.
            smsIntent.putExtra("sms_body", birthday.getS_customMessage());
            smsIntent.putExtra("exit_on_sent", true);
            startActivity(smsIntent);
        }
    }

    public void initiateEmailProfile(){
        String emails = birthday.getS_emaiId();
        // EXTRA_EMAIL must be a String array, so the single address is wrapped in one.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emails});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Happy Birthday");
        intent.putExtra(Intent.EXTRA_TEXT, birthday.getS_customMessage());
        // The message/rfc822 type narrows the chooser to apps that handle email.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client.."));
    }

    public void initiateDialogBuilder(){
        // The choice is found by comparing label text, so renaming a label means changing the
        // matching comparison below.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery","Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Take Photo")){
                    if (canTakePhoto){
                    // The result returns to onActivityResult with REQUEST_CAMERA, where the
                    // written file is reloaded.
                    startActivityForResult(captureImage, REQUEST_CAMERA);}
                    else{
                        GeneralHelper.toastMaker(getActivity(),"Camera not available");
                    }
                }
                else if (items[which].equals("Choose from Gallery"))
                {
                    // The result returns to onActivityResult with REQUEST_GALLERY, where the
                    // picked URI is resolved to a path.
                    startActivityForResult(selectImage, REQUEST_GALLERY);

                }
                else if (items[which].equals("Cancel")){
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Stores the path as the profile picture name, then builds a new BirthdayManager on each call
     * to save the changed birthday.
     */
    public void updateUserProfilePic(String path){
        birthday.setS_profilePicName(path);
        birthdayManager = new BirthdayManager(getActivity());
        birthdayManager.updateBirthday(birthday);

    }

    //interface
    public interface OnStartEditBirthday{
        void onBirthdayEdit(Birthday birthday);
    }

}
