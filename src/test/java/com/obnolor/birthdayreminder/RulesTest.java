/*
 * Robolectric tests of the derived values and helpers that the screens rely on. They cover days
 * left and age as Birthday computes them from a "dd MMMM, yyyy" date, and the conversion between
 * that form and the stored "yyyy-MM-dd" form. They also cover the month-day search clause that
 * finds the birthdays of one day in any year, and the three comparators.
 */
package com.obnolor.birthdayreminder;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.helpers.CalendarHelper;
import com.obnolor.birthdayreminder.helpers.CustomComparators;
import com.obnolor.birthdayreminder.helpers.GeneralHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the list, profile, calendar and notification rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void daysLeftAndAge() {
        // A birthday on the current day has 0 days left, and its age is the one reached today.
        Birthday today = new Birthday("A", TestState.dob(0, 30));
        assertEquals(0, today.getI_daysLeft());
        assertEquals(30, today.getI_age());

        Birthday tomorrow = new Birthday("B", TestState.dob(1, 30));
        assertEquals(1, tomorrow.getI_daysLeft());
        assertEquals(30, tomorrow.getI_age());

        // For a birthday 10 days past, the next one falls a year from now minus 10 days. The
        // expected count is whole days, from integer division of the millisecond gap: 355 or 356
        // depending on a leap day. The age is the coming one, 31.
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, -10);
        next.add(Calendar.YEAR, 1);
        int daysToNext = (int) ((next.getTimeInMillis() - now.getTimeInMillis()) / 86400000L);
        Birthday past = new Birthday("C", TestState.dob(-10, 30));
        assertEquals(daysToNext, past.getI_daysLeft());
        assertEquals(31, past.getI_age());
    }

    @Test
    public void bornThisYearCountsToTheFirstBirthday() {
        Calendar now = Calendar.getInstance();
        // For someone born on 1 January this year, days left run to the next 1 January: on day 100
        // of a 365-day year, 365 - 100 + 1 = 266, and the coming age is 1.
        String newYear = "01 January, " + now.get(Calendar.YEAR);
        Birthday baby = new Birthday("D", newYear);
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) + 1,
                baby.getI_daysLeft());
        assertEquals(1, baby.getI_age());
    }

    @Test
    public void storedAndShownDateForms() {
        assertEquals("1990-03-05", GeneralHelper.getInsertDate("05 March, 1990"));
        assertEquals("05 March, 1990", GeneralHelper.getAttachDate("1990-03-05"));
        // A date given in the other form yields an empty string rather than a converted one.
        assertEquals("", GeneralHelper.getInsertDate("1990-03-05"));
        assertEquals("", GeneralHelper.getAttachDate("05 March, 1990"));
    }

    @Test
    public void monthDayQueryMatchesAnyYear() throws Exception {
        // Two March 9 entries in different years, plus the 9th of April and the 3rd of September,
        // check that the clause matches month and day only.
        TestState.store("March9", "09 March, 1990");
        TestState.store("March9Again", "09 March, 2001");
        TestState.store("April9", "09 April, 1990");
        TestState.store("September3", "03 September, 1990");

        String clause = CalendarHelper.getDateSearchClause(
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2030-03-09"));
        assertEquals("03-09", clause);
        List<Birthday> found = new BirthdayManager(RuntimeEnvironment.getApplication())
                .getBirthdays(GeneralHelper.getDateMonthWhereClause("dob"), new String[]{clause});
        List<String> names = new ArrayList<>();
        for (Birthday b : found) {
            names.add(b.getS_firstName());
        }
        // Names are sorted so the check does not depend on the query's row order.
        Collections.sort(names);
        assertEquals(Arrays.asList("March9", "March9Again"), names);
        assertEquals(CalendarHelper.getDateSearchClause(new java.util.Date()), GeneralHelper.getCurrentDateSearchClause());
    }

    @Test
    public void comparators() {
        Birthday zoe = new Birthday("Zoe", TestState.dob(5, 20));
        Birthday adam = new Birthday("adam", TestState.dob(2, 40));
        Birthday ben = new Birthday("Ben", TestState.dob(9, 10));
        List<Birthday> list = new ArrayList<>(Arrays.asList(zoe, adam, ben));

        Collections.sort(list, CustomComparators.sortByFirstName());
        // First-name order is case-sensitive: "Ben" and "Zoe" come before "adam". By date of
        // birth, adam (40 years back) comes first; by days left the order is 2, 5, 9.
        assertEquals(Arrays.asList(ben, zoe, adam), list);
        Collections.sort(list, CustomComparators.sortByDob());
        assertEquals(Arrays.asList(adam, zoe, ben), list);
        Collections.sort(list, CustomComparators.sortByDaysLeft());
        assertEquals(Arrays.asList(adam, zoe, ben), list);
    }
}
