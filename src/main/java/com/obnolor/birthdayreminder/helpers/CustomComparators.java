/*
 * Supplies comparators that sort Birthday lists in ascending order by first name, date of birth or
 * days left.
 */
package com.obnolor.birthdayreminder.helpers;

import com.obnolor.birthdayreminder.beans.Birthday;

import java.util.Comparator;

public class CustomComparators {

    public static Comparator<Birthday> sortByFirstName() {
        return new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                // Plain String ordering, which is case-sensitive, so uppercase initials sort
                // before lowercase ones.
                return lhs.getS_firstName().compareTo(rhs.getS_firstName());
            }
        };
    }

    public static Comparator<Birthday> sortByDob() {
        return new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                return lhs.getDate_dob().compareTo(rhs.getDate_dob());
            }
        };
    }

    public static Comparator<Birthday> sortByDaysLeft() {
        return new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                // The result is negative when lhs has fewer days left, so the nearest birthdays
                // come first.
                return lhs.getI_daysLeft() - rhs.getI_daysLeft();
            }
        };
    }


}
