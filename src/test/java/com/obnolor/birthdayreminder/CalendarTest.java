/*
 * Robolectric tests of CalendarActivity, opened from MainActivity's calendar menu item. The
 * helpers read the Caldroid fragment's state directly. marked checks the date-to-background map,
 * and tap finds the grid cell for a date in the shown month and clicks it the way a user would.
 * Each test stores birthdays with TestState, opens the calendar, and checks the marks, the header
 * text, the day's list, the selected-cell drawable, the add and open intents, deletion, and what
 * survives recreation.
 */
package com.obnolor.birthdayreminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.helpers.CalendarHelper;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CalendarActivity as the list's calendar action opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    ActivityController<CalendarActivity> controller;
    CalendarActivity calendar;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_show_calendar);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        calendar = controller.get();
    }

    private CaldroidFragment caldroid() {
        // The Caldroid fragment lives in the activity's fragment container.
        return (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.ac_fragment_container);
    }

    private static DateTime day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based and date4j months are one-based, hence the + 1.
        return DateTime.forDateOnly(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private boolean marked(Date date) {
        DateTime wanted = day(date);
        // A date counts as marked when any key in the background map falls on the same day.
        for (DateTime d : caldroid().getBackgroundForDateTimeMap().keySet()) {
            if (d.isSameDayAs(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the cell of a date in the shown month, as the grid does; returns the cell. */
    private View tap(Date date) {
        CaldroidFragment fragment = caldroid();
        for (DateGridFragment page : fragment.getFragments()) {
            GridView grid = page.getGridView();
            CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
            // Caldroid keeps pages for neighbouring months. Cell 15 lies past the leading days of
            // the previous month, so its month shows which page holds the month being displayed.
            if (adapter == null || adapter.getDatetimeList().get(15).getMonth() != fragment.getMonth()) {
                continue;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                DateTime cell = adapter.getDatetimeList().get(i);
                if (cell.isSameDayAs(day(date)) && cell.getMonth() == fragment.getMonth()) {
                    View view = adapter.getView(i, null, grid);
                    // Clicking through the grid reaches the same item listener a tap would. Idling
                    // lets the resulting refresh run before the cell is checked.
                    grid.performItemClick(view, i, i);
                    shadowOf(calendar.getMainLooper()).idle();
                    return view;
                }
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    private Date today() {
        Calendar c = Calendar.getInstance();
        // Midnight today, so comparisons and display dates depend only on the day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private ListView list() {
        return calendar.findViewById(R.id.ac_birthday_list_view);
    }

    private int background(View cell) {
        // Robolectric records which resource a drawable was created from, so the cell's state is
        // checked by drawable id.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void calendarMarksListsOpensAndDeletesBirthdays() {
        Birthday lea = TestState.store("Lea", TestState.dob(0, 25));
        open();
        // Lea's birthday is today, so the calendar opens on today with the day marked, the header
        // showing today and one listed birthday.
        assertTrue(marked(today()));
        assertEquals("Birthdays on " + CalendarHelper.getDisplayDate(today()),
                ((TextView) calendar.findViewById(R.id.ac_calendar_text_holder)).getText().toString());
        assertEquals(1, list().getAdapter().getCount());

        View cell = tap(today());
        // A selected day with a birthday uses birthday_selected; a day without one uses
        // selected_date.
        assertEquals(R.drawable.birthday_selected, background(cell));
        assertEquals("Lea", ((Birthday) list().getAdapter().getItem(0)).getS_firstName());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("Turns 25", ((TextView) row.findViewById(R.id.lcl_tv_user_age)).getText().toString());

        list().performItemClick(null, 0, 0);
        // Tapping a row opens an activity carrying the Birthday under "birthdayobject"; the ids
        // show it is the same record.
        Birthday opened = (Birthday) shadowOf(calendar).getNextStartedActivity().getSerializableExtra("birthdayobject");
        assertEquals(lea.getI_bId(), opened.getI_bId());

        calendar.findViewById(R.id.ac_fab_add_birthday).performClick();
        UserManagerActivity form = Robolectric.buildActivity(UserManagerActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        // The add button fills the form's date with the selected calendar day.
        assertEquals(CalendarHelper.getDisplayDate(today()),
                ((TextView) form.findViewById(R.id.am_et_dateOfBirth)).getText().toString());

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Birthday?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(calendar.getMainLooper()).idle();
        assertTrue(new BirthdayManager(calendar).getBirthdays(null, null).isEmpty());
        assertEquals(0, list().getAdapter().getCount());
        // After deletion the database, the list and today's mark are all empty.
        assertFalse(marked(today()));
    }

    @Test
    public void aDateWithNoBirthdayShowsTheNoEventsText() {
        TestState.store("Lea", TestState.dob(0, 25));
        open();
        Calendar other = Calendar.getInstance();
        other.setTime(today());
        // Uses day 1, or day 2 when today is the 1st, so the date is in the shown month and is
        // never today.
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);

        View cell = tap(other.getTime());
        assertEquals(R.drawable.selected_date, background(cell));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.ac_tv_no_events).getVisibility());
        // With no birthdays the list has no adapter at all, and the no-events text is shown.
        assertNull(list().getAdapter());
    }

    @Test
    public void aBirthdayOfAnotherYearOnTheSameDayIsListedAndMarkedInEveryYear() {
        // Max turns 40 today, so his birth year differs from the shown one; he is still listed and
        // marked, so matching uses month and day only.
        TestState.store("Max", TestState.dob(0, 40));
        open();
        tap(today());
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.ac_tv_no_events).getVisibility());
        assertEquals("Max", ((Birthday) list().getAdapter().getItem(0)).getS_firstName());

        Calendar nextYear = Calendar.getInstance();
        nextYear.setTime(today());
        nextYear.add(Calendar.YEAR, 1);
        // Moves to the same day next year; idling lets the new month's marks be computed.
        caldroid().moveToDate(nextYear.getTime());
        shadowOf(calendar.getMainLooper()).idle();
        assertTrue(marked(nextYear.getTime()));
    }

    @Test
    public void theChosenDateSurvivesRecreation() {
        open();
        Calendar other = Calendar.getInstance();
        other.setTime(today());
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        tap(other.getTime());

        // Recreation goes through state saving and restoring, and the header must keep the chosen
        // day instead of going back to today.
        controller.recreate();
        calendar = controller.get();
        assertEquals("Birthdays on " + CalendarHelper.getDisplayDate(other.getTime()),
                ((TextView) calendar.findViewById(R.id.ac_calendar_text_holder)).getText().toString());
    }
}
