/*
 * Collects a birthday's name, date of birth, phone, email and custom message, either for a new
 * record or for editing one passed in the arguments, and saves it through BirthdayManager.
 * onCreateView wires the fields, the contact-import button and the date picker, and switches to
 * edit mode when the arguments carry a Birthday; onActivityCreated then restores any saved text on
 * top of that. An imported contact flows from the picker result through ContactHelper into
 * manageLists, which fills the fields directly or asks the user to choose. Saving checks the name
 * and date, fills defaults, then either adds the record and goes back or updates it and reports to
 * the host through OnEditCompleteListener.
 */
package com.obnolor.birthdayreminder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.constants.AppConstants;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.helpers.ContactHelper;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddUpdateFragment extends Fragment {

    public static final String TAG = "AddUpdateFragment";
    /**
     * Request code for the contact picker; onActivityResult handles only results that carry this
     * code.
     */
    public static final int IMPORT_CONTACT = 1;
    /**
     * Permission request code matched in onRequestPermissionsResult to open the picker once
     * READ_CONTACTS is granted.
     */
    public static final int REQUEST_READ_CONTACT = 2;
    EditText et_firstName, et_dateOfBirth, et_contact, et_emailId, et_custMessage;
    Button bt_submitBirthday, bt_updateBirthday;
    DatePickerDialog datePickerDialog;
    View view;
    FloatingActionButton fab_importContact;
    /**
     * Phone numbers and emails of the last imported contact; manageLists reads them after each
     * import.
     */
    List<String> emailsList, numbersList;
    /**
     * Set only when the arguments hold a Birthday to edit; it decides what the cancel menu item
     * does.
     */
    boolean isEdit;
    /**
     * Record id of the birthday being edited, copied in initiateEdit and set on the rebuilt record
     * on update; stays 0 when adding.
     */
    int bid = 0;

    //SavedInstance Variables
    public static final String EDIT_NAME = "edit_name";
    public static final String EDIT_DATE = "edit_date";
    public static final String EDIT_CONTACT = "edit_contact";
    public static final String EDIT_EMAIL_ID = "edit_email_id";
    public static final String EDIT_CUST_MSG = "edit_cust_msg";

    /**
     * Created in onCreateView and used by addUpdateRecords to insert or update the record.
     */
    BirthdayManager birthdayManager;

    /**
     * The host activity, set in onAttach; it receives the saved birthday after an update, or the
     * untouched original when editing is cancelled.
     */
    OnEditCompleteListener onEditCompleteListener;

    public AddUpdateFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OnEditCompleteListener, so every host must implement it.
        onEditCompleteListener = (OnEditCompleteListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_update, container, false);
        et_firstName = (EditText) view.findViewById(R.id.am_et_firstName);
        et_dateOfBirth = (EditText) view.findViewById(R.id.am_et_dateOfBirth);
        et_contact = (EditText) view.findViewById(R.id.am_et_contact);
        et_emailId = (EditText) view.findViewById(R.id.am_et_emaild);
        et_custMessage = (EditText) view.findViewById(R.id.am_et_custMessage);

        bt_submitBirthday = (Button) view.findViewById(R.id.am_bt_submitBirthday);
        bt_updateBirthday = (Button) view.findViewById(R.id.am_bt_updateBirthday);

        fab_importContact = (FloatingActionButton) view.findViewById(R.id.fau_fab_import_from_contacts);
        fab_importContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Android M the permission is granted at install time, so the picker opens
                // directly; from M on it must be checked at runtime first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // The picker is not opened here; onRequestPermissionsResult opens it after
                        // the user grants access.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACT);
                    } else {
                        Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(cIntent, IMPORT_CONTACT);
                    }
                } else {
                    Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(cIntent, IMPORT_CONTACT);
                }
            }
        });

        // Needed for onCreateOptionsMenu to be called, which adds the cancel item.
        setHasOptionsMenu(true);

        birthdayManager = new BirthdayManager(getActivity());

        // Both focus and click open the picker: focus covers the first tap or moving in from
        // another field, and click covers tapping again while the field already has focus.
        et_dateOfBirth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });
        et_dateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // In edit mode initiateEdit fills the fields and swaps the submit button for the update
        // button.
        if (getArguments() != null && getArguments().containsKey(AppConstants.BIRTHDAY_OBJECT_EDIT)) {
            isEdit = true;
            initiateEdit();
        }

        // Applied after initiateEdit, so a calendar date in the arguments replaces the edited
        // birthday's own date.
        if (getArguments() != null && getArguments().containsKey(AppConstants.CALENDAR_DATE)) {
            et_dateOfBirth.setText(getArguments().getString(AppConstants.CALENDAR_DATE));
        }

        bt_submitBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 means insert; no existing birthday is passed, so no profile picture name
                // is carried over.
                addUpdateRecords(1, null);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so text saved before recreation overrides the values filled
        // from the arguments.
        if (savedInstanceState != null) {
            Log.e(TAG, "Came here asdsadas " + savedInstanceState.getString(EDIT_NAME));
            et_firstName.setText(savedInstanceState.getString(EDIT_NAME));
            et_dateOfBirth.setText(savedInstanceState.getString(EDIT_DATE, ""));
            et_contact.setText(savedInstanceState.getString(EDIT_CONTACT, ""));
            et_emailId.setText(savedInstanceState.getString(EDIT_EMAIL_ID, ""));
            et_custMessage.setText(savedInstanceState.getString(EDIT_CUST_MSG, ""));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Contact Retrieve
        if (requestCode == IMPORT_CONTACT && resultCode == Activity.RESULT_OK) {
            ContactHelper contHelp = new ContactHelper();
            Uri uri = data.getData();
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor c = resolver.query(uri, null, null, null, null);
            String finalName;
            if (c != null) {
                long id = 0;
                // The first row gives the contact's id, which keys the phone and email lookups
                // below, and its display name for the name field.
                c.moveToFirst();
                int idIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
                id = c.getLong(idIndex);
                int nameIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                finalName = c.getString(nameIndex);
                et_firstName.setText(finalName);
                numbersList = contHelp.getPhoneDetails(getActivity(), id);
                emailsList = contHelp.getEmailDetails(getActivity(), id);
                // Fills the phone and email fields from the fetched lists, possibly opening choice
                // dialogs.
                manageLists();
                c.close();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of the first requested permission goes on to the picker; a denial does
        // nothing, and the user has to tap the button again.
        if (requestCode == REQUEST_READ_CONTACT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(cIntent, IMPORT_CONTACT);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the reads in onActivityCreated, so all five fields survive recreation
        // such as rotation.
        outState.putString(EDIT_NAME, et_firstName.getText().toString());
        outState.putString(EDIT_DATE, et_dateOfBirth.getText().toString());
        outState.putString(EDIT_CONTACT, et_contact.getText().toString());
        outState.putString(EDIT_EMAIL_ID, et_emailId.getText().toString());
        outState.putString(EDIT_CUST_MSG, et_custMessage.getText().toString());
    }

    /**
     * Each list is handled on its own: more than one entry opens a chooser, exactly one fills the
     * field, and null or empty leaves the field as it was. For example, two numbers and one email
     * open the phone chooser and fill the email field directly. Both lists can open a chooser
     * during one import.
     */
    public void manageLists() {
        if (numbersList != null) {
            if (numbersList.size() > 1) {
                multipleOptionsDialogBuilder("contact", numbersList);
            } else if (numbersList.size() == 1) {
                et_contact.setText(numbersList.get(0));
            }
        }
        if (emailsList != null) {
            if (emailsList.size() > 1) {
                multipleOptionsDialogBuilder("email", emailsList);
            } else if (emailsList.size() == 1) {
                et_emailId.setText(emailsList.get(0));
            }
        }
    }

    /**
     * The title both labels the dialog and picks the target: "email" uses the email row layout and
     * writes the chosen item to the email field, while any other value writes it to the contact
     * field.
     */
    public void multipleOptionsDialogBuilder(String title, List<String> strings) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        TextView textView = new TextView(getActivity());
        textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        textView.setText("Select default " + title);
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        textView.setTextSize(20);
        textView.setPadding(30, 30, 30, 30);
        alertDialog.setCustomTitle(textView);
        final ArrayAdapter<String> adapter;
        if (title.equals("email")) {
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_email);
        } else {
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_phone);
        }
        adapter.addAll(strings);
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (title.equals("email")) {
                    et_emailId.setText(adapter.getItem(which));
                } else {
                    et_contact.setText(adapter.getItem(which));
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Opens on today's date unless the field already holds a date in the form "dd MMMM, yyyy";
     * text that fails to parse is ignored and today is kept.
     */
    public void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!et_dateOfBirth.getText().toString().equals("")) {
            DateFormat formatter;
            Date date;
            formatter = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
            try {
                date = formatter.parse(et_dateOfBirth.getText().toString());
                // For example, "05 March, 1990" gives year 1990, month 2 (zero-based) and day 5 as
                // the picker's starting date.
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
            }

        }
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months are zero-based like monthOfYear, so the value passes through
                // unchanged; picking 5 March 1990 stores "05 March, 1990", the same form
                // showDatePicker parses back. Locale.ENGLISH keeps month names parseable whatever
                // the device language.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                DateFormat formatter = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
                String s = formatter.format(c.getTime());
                et_dateOfBirth.setText(s);
            }
        }, year, month, day);
        // Dates after the current moment cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_update, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In edit mode cancelling hands the original, unchanged birthday from the arguments to the
        // host; in add mode it just goes back. Either way the super result is returned.
        if (item.getItemId() == R.id.menu_add_cancel) {
            if (isEdit) {
                onEditCompleteListener.onEditComplete((Birthday) getArguments().getSerializable(AppConstants.BIRTHDAY_OBJECT_EDIT));
            } else {
                getActivity().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects a Birthday in the arguments under BIRTHDAY_OBJECT_EDIT. "NA" marks a missing phone
     * or email in stored records, so it is shown as an empty field rather than as literal text.
     */
    public void initiateEdit() {
        final Birthday updatebirthday = (Birthday) getArguments().getSerializable(AppConstants.BIRTHDAY_OBJECT_EDIT);
        et_firstName.setText(updatebirthday.getS_firstName());
        et_dateOfBirth.setText(updatebirthday.getS_dob());
        if (updatebirthday.getS_contactNumber().equals("NA")) {
            et_contact.setText("");
        } else {
            et_contact.setText(updatebirthday.getS_contactNumber());
        }
        if (updatebirthday.getS_emaiId().equals("NA")) {
            et_emailId.setText("");
        } else {
            et_emailId.setText(updatebirthday.getS_emaiId());
        }
        et_custMessage.setText(updatebirthday.getS_customMessage());
        bid = updatebirthday.getI_bId();
        // Only the update button is visible in edit mode, so saving goes through mode 2 with this
        // birthday.
        bt_submitBirthday.setVisibility(View.INVISIBLE);
        bt_updateBirthday.setVisibility(View.VISIBLE);
        bt_updateBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUpdateRecords(2, updatebirthday);
            }
        });
    }

    /**
     * Mode 1 adds a record and goes back; mode 2 updates record bid and notifies the host; any
     * other mode only logs. Name and date are both required, and each missing case gets its own
     * toast with nothing saved.
     */
    public void addUpdateRecords(int mode, Birthday birthday) {
        String firstName = et_firstName.getText().toString();
        String dob = et_dateOfBirth.getText().toString();
        String contact = et_contact.getText().toString();
        String emailId = et_emailId.getText().toString();
        String custMessage = et_custMessage.getText().toString();

        if (firstName.equals("") && dob.equals("")) {
            GeneralHelper.toastMaker(getActivity(), "Name and DOB are required");
        } else if (firstName.equals("")) {
            GeneralHelper.toastMaker(getActivity(), "Name is required");
        } else if (dob.equals("")) {
            GeneralHelper.toastMaker(getActivity(), "DOB is required");
        } else {
            // The profile picture name is carried over from the passed birthday so an update keeps
            // its picture; adding passes null, so none is set.
            String profPicName = "";
            if ((birthday != null) && (birthday.getS_profilePicName() != null)) {
                profPicName = birthday.getS_profilePicName();
            }
            Birthday birthday1 = new Birthday(firstName, dob);
            if (!profPicName.equals("")) {
                birthday1.setS_profilePicName(profPicName);
            }
            // Empty optional fields are stored as "NA", the same marker initiateEdit turns back
            // into an empty field; an empty message gets a default greeting instead.
            if (!contact.equals("")) {
                birthday1.setS_contactNumber(contact);
            } else {
                birthday1.setS_contactNumber("NA");
            }
            if (!emailId.equals("")) {
                birthday1.setS_emaiId(emailId);
            } else {
                birthday1.setS_emaiId("NA");
            }
            if (!custMessage.equals("")) {
                birthday1.setS_customMessage(custMessage);
            } else {
                birthday1.setS_customMessage("Happy Birthday. Wishing you love and happiness on this special day.");
            }

            if (mode == 1) {
                birthdayManager.addBirthday(birthday1);
                getActivity().onBackPressed();
            } else if (mode == 2) {
                // A new Birthday object is built, so the id must be set from bid for the update to
                // reach the edited record.
                birthday1.setI_bId(bid);
                birthdayManager.updateBirthday(birthday1);
                onEditCompleteListener.onEditComplete(birthday1);
            } else {
                Log.e(TAG, "addUpdateRecords: Unknown Mode");
            }
        }
    }

    /**
     * Implemented by the host activity; called with the saved record after an update, or with the
     * original record on cancel.
     */
    public interface OnEditCompleteListener {
        public void onEditComplete(Birthday updatedBirthday);
    }

}
