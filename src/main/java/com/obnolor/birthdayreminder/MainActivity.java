package com.obnolor.birthdayreminder;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.service.PollBirthdayService;

/**
 * Class to view the list of birthday.
 */

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";

    BirthdayListFragment bFrag;
    AppPreferenceHandler appPreferenceHandler;

    FragmentManager fm;
    FragmentTransaction ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        //displaying image in Action Bar instead of Text String
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_technology);

        // The service alarm is switched only when its state disagrees with the notification
        // preference. If the preference is on but the alarm is not running, it is started. If the
        // preference is off but the alarm is running, it is stopped.
        appPreferenceHandler = new AppPreferenceHandler(this);

        //check if notification is on
        if (appPreferenceHandler.isNotificationEnabled() && !PollBirthdayService.isServiceAlarmOn(getApplicationContext())) {
            //if service is not enabled, enable it here when app opens
            enableDisableServiceAlarm(true);

        } else if (!appPreferenceHandler.isNotificationEnabled() && PollBirthdayService.isServiceAlarmOn(getApplicationContext())) {
            enableDisableServiceAlarm(false);
        }

        //check if app is being used first time
        appPreferenceHandler.setIfAppUsedFirstTime(false);
        if (appPreferenceHandler.isAppUsedFirstTime()) {
            appPreferenceHandler.setIfAppUsedFirstTime(false);
        }


        bFrag = new BirthdayListFragment();
        replaceFragment(bFrag);

    }

    /**
     * @param status whether to enable or disable the service alarm
     */
    public void enableDisableServiceAlarm(boolean status) {
        PollBirthdayService.setServiceAlarm(getApplicationContext(), status);
    }

    /*method to replace the fragment*/
    public void replaceFragment(Fragment frag) {
        // This uses the framework android.app FragmentManager, so the fragment passed in must be
        // an android.app.Fragment, not a support fragment.
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        ft.replace(R.id.am_fragmentContainer, frag);
        ft.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

}
