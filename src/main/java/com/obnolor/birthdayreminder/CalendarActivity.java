/*
 * Shows a calendar fragment above a list of the birthdays that fall on the selected date, and lets
 * the user open, add or delete a birthday from that list. The selected date lives in localDate.
 * The calendar fragment sets it through onSelectBirthDate, onResume reloads the list for it, and
 * the add button passes it on. It is saved and restored across recreation. Deleting goes through a
 * confirmation dialog, then removes the database row and the list entry and rebuilds the calendar
 * fragment.
 */
package com.obnolor.birthdayreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.adapter.CalendarListAdapter;
import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.constants.AppConstants;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.helpers.CalendarHelper;

import java.util.Date;
import java.util.List;

/**
 * Class displays the CalendarView for the birthday and list view with all birthday details
 */

public class CalendarActivity extends AppCompatActivity implements CalendarFragment.OnDateClickListener {

    public static final String TAG = "CalendarActivity";

    List<Birthday> birthDayList;
    /**
     * The list the current adapter was built with. List positions from click callbacks index into
     * it, and deletion removes from it by position.
     */
    List<Birthday> localBirthList;

    FloatingActionButton fab_cal_add;
    TextView tv_noEvents, tv_dateHolder;
    ListView lv_calListView;
    CalendarListAdapter calListAdapter;
    /**
     * Starts as the current moment, so the first onResume shows today's birthdays before any date
     * is tapped.
     */
    Date localDate = new Date();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        //displaying image in Action Bar instead of Text String
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_technology);

        tv_noEvents = (TextView) findViewById(R.id.ac_tv_no_events);
        tv_dateHolder = (TextView) findViewById(R.id.ac_calendar_text_holder);

        Typeface pacifico = Typeface.createFromAsset(getAssets(), "fonts/pacifico.ttf");
        tv_noEvents.setTypeface(pacifico);
        tv_dateHolder.setTypeface(pacifico);

        fab_cal_add = (FloatingActionButton) findViewById(R.id.ac_fab_add_birthday);
        fab_cal_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addBirthday = UserManagerActivity.newIntent(CalendarActivity.this);
                // The selected date is sent as a display string; UserManagerActivity passes it to
                // AddUpdateFragment as its CALENDAR_DATE argument.
                addBirthday.putExtra(AppConstants.CALENDAR_DATE, CalendarHelper.getDisplayDate(localDate));
                startActivity(addBirthday);

            }
        });

        lv_calListView = (ListView) findViewById(R.id.ac_birthday_list_view);

        lv_calListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //get the particular birthday object
                Birthday bday = calListAdapter.getItem(position);
                Intent userProfIntent = UserManagerActivity.newIntent(CalendarActivity.this);
                // With BIRTHDAY_OBJECT present, UserManagerActivity opens the profile view rather
                // than the add form.
                userProfIntent.putExtra(AppConstants.BIRTHDAY_OBJECT, bday);
                startActivity(userProfIntent);

            }
        });


        //Long press is used to delete the birthday
        lv_calListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int bid = calListAdapter.getItem(position).getI_bId();
                deleteDialogBuilder(bid, position);
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the profile.
                return true;
            }
        });

        // Runs on every creation, including recreation, so a fresh CalendarFragment always
        // replaces whatever was in the container.
        initiateCalendar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_update, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cancel item from the shared add/update menu acts as the back button here.
        if (item.getItemId() == R.id.menu_add_cancel) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inject the {@link CalendarFragment} into this activity.
     * The {@link CalendarFragment} is a custom calendar library to view all the birthdays in a calendar format
     */
    public void initiateCalendar() {
        CalendarFragment calfrag = new CalendarFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.ac_fragment_container, calfrag);
        // The fragment's onAttach casts this activity to OnDateClickListener, which is how date
        // taps reach onSelectBirthDate.
        ft.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onRestoreInstanceState runs before onResume, so after recreation this reloads the list
        // for the restored date rather than today.
        if (localDate != null) {
            tv_dateHolder.setText("Birthdays on " + CalendarHelper.getDisplayDate(localDate));
            birthDayList = CalendarHelper.getBirthdayMatch(localDate, CalendarActivity.this);
            // Reuses the same path a calendar tap takes, so the header, empty-state text and
            // adapter are all rebuilt from fresh database matches.
            onSelectBirthDate(birthDayList, localDate);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(AppConstants.INITIAL_CALENDAR_DATE, localDate.getTime());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        localDate = new Date(savedInstanceState.getLong(AppConstants.INITIAL_CALENDAR_DATE));
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, CalendarActivity.class);
    }

    /**
     * @param birthdays The list of all the birthdays available on that particular date
     * @param date      The date with that has been clicked
     */
    @Override
    public void onSelectBirthDate(List<Birthday> birthdays, Date date) {
        //update the localDate with current date selected
        localDate = date;

        tv_dateHolder.setText("Birthdays on " + CalendarHelper.getDisplayDate(date));

        // Any non-empty result gets a new adapter. An empty one shows the no-events text and
        // detaches the adapter, so no stale rows remain.
        if (birthdays.size() > 0) {
            this.localBirthList = birthdays;
            tv_noEvents.setVisibility(View.INVISIBLE);
            calListAdapter = new CalendarListAdapter(this, birthdays);
            lv_calListView.setAdapter(calListAdapter);
            calListAdapter.notifyDataSetChanged();
        } else {
            tv_noEvents.setVisibility(View.VISIBLE);
            lv_calListView.setAdapter(null);
        }
    }

    /**
     * @param id       The id of birthday to be deleted
     * @param position The position of birthday on the list view
     */
    public void deleteDialogBuilder(final int id, final int position) {
        // Reads the name for the message from the same position the caller used to get the id, so
        // both refer to one row.
        Birthday birthday = calListAdapter.getItem(position);

        //delete dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Delete Birthday?");
        dialog.setMessage("Are you sure you want to delete " + birthday.getS_firstName() + "'s birthday?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                BirthdayManager bManager = new BirthdayManager(CalendarActivity.this);
                bManager.deleteBirthday(id);
                // Removes the row from the list the adapter was built with, then notifies it so
                // the row disappears without another query.
                localBirthList.remove(position);
                calListAdapter.notifyDataSetChanged();
                //update the calendar
                initiateCalendar();
            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismiss the dialog
            }
        });
        // The dialog can only be closed through Yes or No, not by tapping outside or pressing
        // back.
        dialog.setCancelable(false);
        dialog.show();

    }
}
