package com.obnolor.birthdayreminder.beans;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds one person's birthday. Its derived fields, days left, age and weekday, are computed once,
 * at construction.
 */
public class Birthday implements Serializable {

    public static final String TAG = "Birthday";

    // Instance Variables
    private int i_bId;
    private String s_firstName;
    private String s_dob;
    private String s_dayOfBirth;
    private String s_profilePicName;

    //Date of birth as Date Object
    private Date date_dob;

    private String s_customMessage;
    private String s_contactNumber;
    private String s_emaiId;
    private int i_age;
    private int i_daysLeft;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday must stay first.
     */
    private static String[] daysOfWeek =
            {"Sunday",
                    "Monday",
                    "Tuesday",
                    "Wednesday",
                    "Thursday",
                    "Friday",
                    "Saturday"};

    public Birthday() {
        super();
    }

    /**
     * s_dob must use "dd MMMM, yyyy", e.g. "05 March, 1990". date_dob is parsed first because
     * every later step reads it. For a date in the current year, isBornThisYear overwrites
     * daysLeft, sets age to 1 and leaves s_dayOfBirth null.
     */
    public Birthday(String s_firstName, String s_dob) {
        super();

        this.s_firstName = s_firstName;
        this.s_dob = s_dob;

        setDate_dob(this.s_dob);
        setDaysLeft(date_dob);

        if(!isBornThisYear(date_dob)) {

            setS_dayOfBirth(date_dob);
            calculateAge(date_dob);
        }

        this.s_contactNumber = "NA";
        this.s_emaiId = "NA";
        this.s_customMessage = "NA";
    }

    public int getI_bId() {

        return i_bId;
    }

    public void setI_bId(int i_bId) {

        this.i_bId = i_bId;
    }

    public String getS_firstName() {

        return s_firstName;
    }

    public Date getDate_dob() {
        return date_dob;
    }

    /**
     * On a parse failure the error is logged and date_dob keeps its previous value, null if never
     * set.
     */
    public void setDate_dob(String date_dob) {
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        try {
            this.date_dob = sdf.parse(date_dob);
        } catch (ParseException pe) {
            Log.e(TAG, "Date Parse Exception", pe);
        }
    }

    public void setS_firstName(String s_firstName) {

        this.s_firstName = s_firstName;
    }

    public String getS_dob() {

        return s_dob;
    }

    public void setS_dob(String s_dob) {
        this.s_dob = s_dob;
    }

    public String getS_dayOfBirth() {
        return s_dayOfBirth;
    }

    public void setS_dayOfBirth(Date birthDate) {
        Calendar c = Calendar.getInstance();

        c.setTime(birthDate);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        this.s_dayOfBirth = daysOfWeek[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String getS_customMessage() {
        return s_customMessage;
    }

    public void setS_customMessage(String s_customMessage) {
        this.s_customMessage = s_customMessage;
    }

    public String getS_contactNumber() {
        return s_contactNumber;
    }

    public void setS_contactNumber(String s_contactNumber) {
        this.s_contactNumber = s_contactNumber;
    }

    public String getS_emaiId() {
        return s_emaiId;
    }

    public void setS_emaiId(String s_emaiId) {
        this.s_emaiId = s_emaiId;
    }

    public int getI_age() {
        return i_age;
    }

    public void setI_age(int i_age) {
        this.i_age = i_age;
    }

    public int getI_daysLeft() {
        return i_daysLeft;
    }

    public void setI_daysLeft(int i_daysLeft) {
        this.i_daysLeft = i_daysLeft;
    }

    public String getS_profilePicName() {
        return s_profilePicName;
    }

    public void setS_profilePicName(String s_profilePicName) {
        this.s_profilePicName = s_profilePicName;
    }

    public void setDaysLeft(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar nextBirthday = Calendar.getInstance();
        nextBirthday.setTime(date);

        // The birthday is moved into this year. If it is not strictly later than now, it moves to
        // next year.
        nextBirthday.set(Calendar.YEAR, now.get(Calendar.YEAR));
        boolean birthdayToday = nextBirthday.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);

        if (!nextBirthday.after(now)) {

            nextBirthday.add(Calendar.YEAR, 1);
        }

        long diff  = nextBirthday.getTimeInMillis() - now.getTimeInMillis();
        // Parsed dates are at midnight, and toDays truncates. At 15:00, a birthday tomorrow is 9
        // hours away: 0 + 1 = 1. A birthday today rolls to next year, so it shows 0.
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        if(birthdayToday) {
            this.setI_daysLeft(0);
        } else {
            this.setI_daysLeft((int) days+1);
        }
    }

    public void calculateAge(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(date);

        // This gives the age at the next birthday. For a birth on 05 March 1990, checked on 10
        // June 2024: 34, plus 1 because March has passed, giving 35. A birthday today is the next
        // one, so it adds nothing.
        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if(age == 0)
            ++age;

        dob.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (dob.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)) {
            age++;
        }

        this.setI_age(age);
    }

    // True when the date of birth falls in the current year
    public boolean isBornThisYear(Date date) {
        boolean bornThisYear = false;
        Calendar dob = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        dob.setTime(date);

        if(dob.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // Days from now to the first birthday, counted as setDaysLeft counts them.
            dob.add(Calendar.YEAR, 1);
            long diff = dob.getTimeInMillis() - now.getTimeInMillis();
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            this.setI_daysLeft((int)days + 1);
            this.setI_age(1);

            bornThisYear = true;
        }

        return bornThisYear;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
