package com.obnolor.birthdayreminder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.helpers.CalendarHelper;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class displays the calendar view
 */

public class CalendarFragment extends CaldroidFragment {

    public static final String TAG = "CalendarFragment";

    /**
     * dateDraw marks every birthday date, birthDateDrawable marks the selected cell when it is a
     * birthday, and normalDateDrawable marks the selected cell otherwise.
     */
    Drawable birthDateDrawable, dateDraw, normalDateDrawable;

    OnDateClickListener onDateClickListener;

    /**
     * Keys are the Date values built for the marked year. containsKey relies on Date.equals, so a
     * tapped date matches only when its milliseconds, including the time of day, are identical.
     */
    HashMap<Date, Drawable> dateDrawMap;
    List<Birthday> birthdayList;

    //use this view to refresh prev view
    View prevView = null;

    /**
     * Year whose birthdays are currently marked. onChangeMonth rebuilds the markers only when the
     * shown year differs from it.
     */
    int currYear = 2016;

    /**
     * Date of the previously selected cell. It is used with prevView to restore that cell's
     * background on the next selection.
     */
    Date prevDate;

    boolean isBirthDate, isPrevBirthday = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnDateClickListener. Otherwise the cast failure is
            // only logged and onDateClickListener stays null.
            onDateClickListener = (OnDateClickListener) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, "onAttach: ", cce);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Sets the color to the Purple color
        setThemeResource(R.style.CaldroidDefaultPurplePunch);
        // Theme and listener are set before super.onCreateView builds the calendar view.
        setCaldroidListener(listener);
        birthDateDrawable = getActivity().getResources().getDrawable(R.drawable.birthday_selected);

        dateDraw = getActivity().getResources().getDrawable(R.drawable.birthday_date);

        normalDateDrawable = getActivity().getResources().getDrawable(R.drawable.selected_date);

        //initially all the birthdays on the current year is checked
        manageBirthdaysOnCalendar(currYear);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Gets listener instance directly
     */
    final CaldroidListener listener = new CaldroidListener() {
        /**
         * Callback when user select a date. The selected date will be passed
         * as an argument.
         *
         * @param date Selected date
         */
        @Override
        public void onSelectDate(Date date, View view) {

            isBirthDate = dateDrawMap.containsKey(date);
            isPrevBirthday = dateDrawMap.containsKey(prevDate);
            Log.e(TAG, "Prev Date " + isPrevBirthday);
            onDateClickListener.onSelectBirthDate(CalendarHelper.getBirthdayMatch(date, getActivity()), date);

            //setting the background based on API version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                // setBackground exists from API 16, and older versions use setBackgroundDrawable.
                // The previous cell goes back to the birthday marker or to no background, then the
                // new cell gets the selected look.
                if (prevView != null) {
                    if (isPrevBirthday) {
                        prevView.setBackground(dateDraw);
                    } else
                        prevView.setBackground(null);
                }

                if (isBirthDate)
                    view.setBackground(birthDateDrawable);
                else
                    view.setBackground(normalDateDrawable);

            } else {

                if (prevView != null) {
                    if (isPrevBirthday) {
                        prevView.setBackgroundDrawable(dateDraw);
                    } else
                        prevView.setBackgroundDrawable(null);
                }

                if (isBirthDate)
                    view.setBackgroundDrawable(birthDateDrawable);
                else
                    view.setBackgroundDrawable(normalDateDrawable);

            }

            prevView = view;
            prevDate = date;
        }

        /**
         * Callback when caldroid view has changed to a new month (by swipe left,
         * right, or when next, or prev button is clicked)
         *
         * @param month current month
         * @param year  current year
         */
        @Override
        public void onChangeMonth(int month, int year) {
            super.onChangeMonth(month, year);
            // Markers are rebuilt only when the year changes. currYear is updated afterwards, so
            // later months of the same year skip the database read.
            if (year != currYear) {
                manageBirthdaysOnCalendar(year);
                refreshView();
                currYear = year;
            }
        }

    };


    /**
     * method to fill the calendar with respective birthdays.
     *
     * @param year current year
     */
    public void manageBirthdaysOnCalendar(int year) {
        //create an hashmap to be set as background drawable
        //first clear the map so it does not affect the next year
        dateDrawMap = new HashMap<>();

        //get the list of data from database
        BirthdayManager bm = new BirthdayManager(getActivity());
        birthdayList = bm.getBirthdays(null, null);

        for (Birthday birthday : birthdayList) {
            //For every object, the date is changed to the year which is passed in the args.
            //this is necessary so the calendar shows the dates on the currently chosen calendar
            Date date = CalendarHelper.getCalendarDate(birthday.getS_dob(), year);
            // Birthdays on the same day share one key, so the map holds one marker per date.
            dateDrawMap.put(date, dateDraw);
        }
        setBackgroundDrawableForDates(dateDrawMap);
    }

    @Override
    public void onResume() {
        super.onResume();

        //On Resume, the birthdays of the current year are marked again
        manageBirthdaysOnCalendar(currYear);
        // Markers are rebuilt on resume so birthdays added, edited or deleted elsewhere appear.
        refreshView();
    }

    /**
     * @param date string date to convert to simple date format
     * @return the parsed date, or null if it cannot be parsed
     */
    public Date parseDate(String date) {
        Date date1 = null;
        try {
            // With the pattern yyyy-MM-dd, "2016-03-09" gives midnight of 9 March 2016 in the
            // default time zone, and "09/03/2016" is logged and yields null. The parser is
            // lenient, so "2016-02-30" becomes 1 March 2016.
            date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);

        } catch (ParseException pe) {
            Log.e(TAG, "parseDate: ", pe);
        }

        return date1;
    }

    public interface OnDateClickListener {

        /**
         * @param birthdays The list of all the birthdays available on that particular date
         * @param date      The date with that has been clicked
         */
        void onSelectBirthDate(List<Birthday> birthdays, Date date);
    }
}
