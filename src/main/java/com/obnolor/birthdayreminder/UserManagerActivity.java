/*
 * Hosts either a birthday profile view or an add/update form in a single container, choosing
 * between them from the extras on the launching intent. The two fragments switch to each other
 * through the callbacks onBirthdayEdit (profile to form) and onEditComplete (form to profile).
 * Each switch builds a new fragment with the birthday as its argument. The fragment in the
 * container is saved under the key "fragment" and put back when the activity is recreated.
 */
package com.obnolor.birthdayreminder;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.constants.AppConstants;

/**
 * Class is to add, update and view the details of the particular birthday
 */

public class UserManagerActivity extends AppCompatActivity implements UserProfileFragment.OnStartEditBirthday,
        AddUpdateFragment.OnEditCompleteListener {

    public static final String TAG = "UserManagerActivity";

    FragmentManager fm;
    FragmentTransaction ft;

    UserProfileFragment userProfileFragment;
    AddUpdateFragment addUpdateFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);

        //displaying image in Action Bar instead of Text String
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_action_technology);

        // On recreation the saved fragment is restored instead of reading the intent again, so the
        // user stays on the screen they were on.
        if (savedInstanceState != null) {
            replaceFragment(getFragmentManager().getFragment(savedInstanceState, "fragment"));
        } else {
            //if there is no savedInstanceState
            //since two fragments are handled by this activity, this check is required to replace the correct fragment

            if (getIntent().hasExtra(AppConstants.BIRTHDAY_OBJECT_EDIT)) {
                onBirthdayEdit((Birthday) getIntent().getSerializableExtra(AppConstants.BIRTHDAY_OBJECT_EDIT));
            } else if (getIntent().hasExtra(AppConstants.BIRTHDAY_OBJECT)) {
                onEditComplete((Birthday) getIntent().getSerializableExtra(AppConstants.BIRTHDAY_OBJECT));
            } else {
                addUpdateFragment = new AddUpdateFragment();
                // Only present when launched from the calendar's add button; it passes the
                // selected date to the new form.
                if (getIntent().hasExtra(AppConstants.CALENDAR_DATE)) {
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.CALENDAR_DATE, getIntent().getStringExtra(AppConstants.CALENDAR_DATE));
                    addUpdateFragment.setArguments(bundle);
                }
                replaceFragment(addUpdateFragment);
            }

        }

    }

    /**
     * @param fragment Fragment that needs to be display on the Container
     */
    public void replaceFragment(Fragment fragment) {
        fm = getFragmentManager();
        ft = fm.beginTransaction();
        // Replace rather than add, so the container only ever holds the latest fragment.
        ft.replace(R.id.aum_fragmentContainer, fragment);
        ft.commit();
    }


    public static Intent newIntent(Context context) {
        return new Intent(context, UserManagerActivity.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getFragmentManager().putFragment(outState, "fragment", getFragmentManager().findFragmentById(R.id.aum_fragmentContainer));

    }

    /**
     * @param birthday The Birthday object to show in the profile
     */
    @Override
    public void onEditComplete(Birthday birthday) {
        // Also used at startup for the view-only case, not just after an edit.
        userProfileFragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstants.BIRTHDAY_OBJECT, birthday);
        userProfileFragment.setArguments(bundle);
        replaceFragment(userProfileFragment);

    }

    @Override
    public void onBirthdayEdit(Birthday birthday) {
        addUpdateFragment = new AddUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstants.BIRTHDAY_OBJECT_EDIT, birthday);
        addUpdateFragment.setArguments(bundle);
        replaceFragment(addUpdateFragment);
    }
}
