/*
 * Robolectric tests of MainActivity's birthday list. Birthdays are added either through the real
 * add form (addThroughForm) or directly with TestState.store. The list is then read row by row
 * through its adapter's getView. TestState.dob takes a number of days until the birthday and an
 * age; the asserted texts show that 0 gives "Today", 1 gives "Tomorrow" and 10 gives "In 10 days".
 * The search test waits on the main looper because filtering does not finish before setQuery
 * returns.
 */
package com.obnolor.birthdayreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's list: order, rows, search, delete and the ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayListTest {

    Context context;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private ListView list(MainActivity activity) {
        return activity.findViewById(R.id.abl_lv_birthdayList);
    }

    private String rowText(ListView listView, int position, int id) {
        // Builds a new row from the adapter instead of reading a laid-out child, so no layout pass
        // is needed.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Saves a birthday through the form, as the list's add button opens it. */
    private void addThroughForm(ActivityController<MainActivity> main, String name, String dob) {
        main.get().findViewById(R.id.fbl_fab_add_birthday).performClick();
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        // Pausing before the form and resuming after the save reproduce leaving the list and
        // coming back, which is when the new row must appear.
        main.pause();
        UserManagerActivity form = Robolectric.buildActivity(UserManagerActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.am_et_firstName)).setText(name);
        ((EditText) form.findViewById(R.id.am_et_dateOfBirth)).setText(dob);
        form.findViewById(R.id.am_bt_submitBirthday).performClick();
        assertTrue(form.isFinishing());
        main.resume();
    }

    @Test
    public void savedBirthdaysShowInDaysLeftOrder() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The birthdays are added 10, 0, then 1 days away, so the expected order 0, 1, 10 can only
        // come from sorting by days left, not by insertion.
        addThroughForm(main, "Carol", TestState.dob(10, 40));
        addThroughForm(main, "Alice", TestState.dob(0, 30));
        addThroughForm(main, "Bob", TestState.dob(1, 20));

        ListView listView = list(main.get());
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("Alice", rowText(listView, 0, R.id.lbr_tv_name));
        assertEquals("Today", rowText(listView, 0, R.id.lbr_tv_days_left));
        assertEquals("Turns 30", rowText(listView, 0, R.id.lbr_tv_user_age));
        assertEquals(TestState.dob(0, 30), rowText(listView, 0, R.id.lbr_tv_dateOfBirth));
        assertEquals("Bob", rowText(listView, 1, R.id.lbr_tv_name));
        assertEquals("Tomorrow", rowText(listView, 1, R.id.lbr_tv_days_left));
        assertEquals("Carol", rowText(listView, 2, R.id.lbr_tv_name));
        assertEquals("In 10 days", rowText(listView, 2, R.id.lbr_tv_days_left));
        assertEquals("Turns 40", rowText(listView, 2, R.id.lbr_tv_user_age));
    }

    @Test
    public void searchFiltersByFirstNameAndCloseShowsAll() throws Exception {
        TestState.store("Joanne", TestState.dob(3, 25));
        TestState.store("Annabel", TestState.dob(4, 25));
        TestState.store("Mark", TestState.dob(5, 25));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = shadowOf(main).getOptionsMenu();
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_item).getActionView();

        // "ANN" matches Joanne and Annabel but not Mark, so the match ignores case and can be
        // inside the name. Joanne is first because 3 days comes before 4.
        searchView.setQuery("ANN", false);
        waitForCount(main, 2);
        assertEquals("Joanne", list(main).getAdapter().getView(0, null, list(main))
                .<TextView>findViewById(R.id.lbr_tv_name).getText().toString());

        // The close button clears the query and brings back all three rows.
        searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals(3, list(main).getAdapter().getCount());
        assertEquals("", searchView.getQuery().toString());
    }

    private void waitForCount(MainActivity main, int count) throws InterruptedException {
        // Tries up to 200 times, 10 ms apart (about 2 s), idling the main looper each time. The
        // final assert reports the actual count if it was never reached.
        for (int i = 0; i < 200 && list(main).getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(main.getMainLooper()).idle();
        }
        assertEquals(count, list(main).getAdapter().getCount());
    }

    @Test
    public void longPressAsksThenDeletesOnYesAndKeepsOnNo() {
        TestState.store("Dora", TestState.dob(2, 33));
        TestState.store("Eve", TestState.dob(6, 33));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = list(main);

        // Position 0 is Dora, whose birthday comes before Eve's.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Birthday?", shadowOf(dialog).getTitle().toString());
        // "No" keeps both rows. "Yes" then removes Dora from the adapter and from the database.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(2, listView.getAdapter().getCount());

        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        ListAdapter adapter = listView.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("Eve", ((Birthday) adapter.getItem(0)).getS_firstName());
        List<Birthday> stored = new BirthdayManager(context).getBirthdays(null, null);
        assertEquals(1, stored.size());
        assertEquals("Eve", stored.get(0).getS_firstName());
    }

    @Test
    public void adBannerIsAskedForOnlyWithAConnection() {
        MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.abl_adv_googleAds).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly created MainActivity hides the banner instead of showing
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.abl_adv_googleAds).getVisibility());
    }
}
