/*
 * Names the birthday table and its columns in one place, so the create statement, the cursor
 * reader and the queries all use the same strings.
 */
package com.obnolor.birthdayreminder.database;

public class BirthdayDbSchema
{
    public static final class BirthdayTable
    {
        public static final String NAME = "birthday";
        public static final class Cols
        {
            public static final String ID = "id";
            public static final String FIRST_NAME = "firstname";
            public static final String DOB = "dob";
            public static final String CONTACT = "contact";
            public static final String EMAILID = "emailid";
            public static final String CUST_MSG = "custmsg";
            public static final String PROFILE_PIC = "profilepic";
        }
    }
}
