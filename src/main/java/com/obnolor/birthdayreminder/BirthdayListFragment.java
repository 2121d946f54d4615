/*
 * Shows all stored birthdays in a list sorted by the order chosen in preferences, with search,
 * delete and navigation to the add, view, settings and calendar screens. onResume reads the sort
 * preference and calls updateUI, which reloads every record from BirthdayManager and installs a
 * fresh adapter, so returning from any other screen shows current data. Search filters the current
 * adapter, and closing search or deleting a record reloads the list through updateUI again. A
 * banner ad is requested only when a network connection is active.
 */
package com.obnolor.birthdayreminder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnolor.birthdayreminder.adapter.BirthdayListAdapter;
import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.constants.AppConstants;
import com.obnolor.birthdayreminder.database.BirthdayManager;
import com.obnolor.birthdayreminder.handlers.AppPreferenceHandler;
import com.obnolor.birthdayreminder.helpers.CustomComparators;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BirthdayListFragment extends Fragment {

    public static final String TAG = "BirthdayListFragment";
    /**
     * Comparator picked in onResume and reused by each reload, so searches and deletes keep the
     * chosen order.
     */
    Comparator<Birthday> listComparator = null;
    BirthdayListAdapter bAdapter;
    BirthdayManager bManager;
    ListView birthdayList;
    FloatingActionButton fab_addBirthday;
    View view;
    /**
     * Backing list of the current adapter, replaced on every updateUI call.
     */
    List<Birthday> birthdays;
    AppPreferenceHandler appPreferenceHandler;
    AdRequest adRequest_birthdayList;
    AdView adview_birthdayList;

    public BirthdayListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_birthday_list, container, false);
        setHasOptionsMenu(true);

        //Ads setup
        adview_birthdayList = (AdView) view.findViewById(R.id.abl_adv_googleAds);
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the ad view is hidden instead of requesting an ad.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            adRequest_birthdayList = new AdRequest.Builder().build();
            adview_birthdayList.loadAd(adRequest_birthdayList);
        } else {
            adview_birthdayList.setVisibility(View.GONE);
        }

        //Initializing FAB
        fab_addBirthday = (FloatingActionButton) view.findViewById(R.id.fbl_fab_add_birthday);
        fab_addBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens UserManagerActivity without a birthday extra, unlike an item click, which
                // passes the chosen birthday.
                Intent addBirthday = UserManagerActivity.newIntent(getActivity());
                startActivity(addBirthday);
            }
        });

        //Intake sort order preference
        appPreferenceHandler = new AppPreferenceHandler(getActivity());

        //Databases and ListView
        bManager = new BirthdayManager(getActivity());
        birthdayList = (ListView) view.findViewById(R.id.abl_lv_birthdayList);
        birthdayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter, so while a search filter is applied the position refers
                // to the filtered rows.
                Birthday bday = bAdapter.getItem(position);
                Intent userProfIntent = UserManagerActivity.newIntent(getActivity());
                userProfIntent.putExtra(AppConstants.BIRTHDAY_OBJECT, bday);
                startActivity(userProfIntent);
            }
        });
        birthdayList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int bid = bAdapter.getItem(position).getI_bId();
                deleteDialogBuilder(bid, position);
                // Returning true consumes the long press, so it is not also handled as a normal
                // click.
                return true;
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preference values "1", "2" and "3" pick days left, first name and date of birth;
        // anything else falls back to days left. Sorting is redone on each resume, so a change
        // made in settings applies on return.
        String sortOrder = appPreferenceHandler.getListOrder();
        switch (sortOrder) {
            case "1":
                listComparator = CustomComparators.sortByDaysLeft();
                break;
            case "2":
                listComparator = CustomComparators.sortByFirstName();
                break;
            case "3":
                listComparator = CustomComparators.sortByDob();
                break;
            default:
                listComparator = CustomComparators.sortByDaysLeft();
                break;
        }
        updateUI(listComparator);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.listview_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search_item);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already filtered on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters the adapter on every keystroke; the adapter's filter decides which rows
                // match.
                bAdapter.getFilter().filter(s);
                return true;
            }
        });

        // The close button is overridden so that it clears the text, collapses the search and
        // reloads the full sorted list, dropping any filter.
        ImageView iv_searchClose = (ImageView) searchView.findViewById(R.id.search_close_btn);
        iv_searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et_search = (EditText) searchView.findViewById(R.id.search_src_text);
                et_search.setText("");
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchItem.collapseActionView();
                updateUI(listComparator);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings_item) {
            Intent intent = SettingsActivity.newIntent(getActivity());
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_show_calendar) {
            Intent intent = CalendarActivity.newIntent(getActivity());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    //    LOAD LIST VIEW
    public void updateUI(Comparator<Birthday> comparator) {
        // Reloads every record from the database and builds a new adapter, so any search filter on
        // the old adapter is dropped; a null comparator keeps the order BirthdayManager returns.
        birthdays = bManager.getBirthdays(null, null);
        if (comparator != null) {
            Collections.sort(birthdays, comparator);
        }
        bAdapter = new BirthdayListAdapter(getActivity(), birthdays);
        birthdayList.setAdapter(bAdapter);
        bAdapter.notifyDataSetChanged();
    }

    public void deleteDialogBuilder(final int id, final int position) {
        Birthday birthday = bAdapter.getItem(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Delete Birthday?");
        dialog.setMessage("Are you sure you want to delete " + birthday.getS_firstName() + "'s birthday?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The record is deleted from the database, then updateUI reloads the list from it,
                // so the displayed list matches storage.
                bManager.deleteBirthday(id);
                birthdays.remove(position);
                updateUI(listComparator);
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog is not cancelable, so it closes only through Yes or No.
        dialog.setCancelable(false);
        dialog.show();
    }

}
