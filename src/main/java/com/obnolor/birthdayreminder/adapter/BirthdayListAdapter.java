/*
 * Shows birthdays as list rows and narrows them by first name. The constructor keeps the given
 * list both as the shown list and as the source for searches. BirthdayFilter builds a matching
 * list from that source, and publishResults swaps it in, so getCount, getItem and getView always
 * read the current result. getView inflates a row only when no recycled view is passed, then fills
 * in the name, birth date, countdown, age and picture from the Birthday at that position.
 */
package com.obnolor.birthdayreminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.R;
import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.handlers.UserImageHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BirthdayListAdapter extends BaseAdapter implements Filterable {

    public static final String TAG = "BirthdayListAdapter";

    private Activity activity;
    private List<Birthday> birthdayList;
    private LayoutInflater layoutInflater;
    /**
     * Unfiltered source that every search runs over; it is the same list object that was passed to
     * the constructor.
     */
    private List<Birthday> originalUseData;
    private BirthdayFilter birthdayFilter;

    private UserImageHandler userImageHandler;

    @Override
    public Filter getFilter() {
        return birthdayFilter;
    }

    public BirthdayListAdapter(Activity activity, List<Birthday> birthdayList) {
        this.activity = activity;
        this.birthdayList = birthdayList;
        originalUseData = birthdayList;

        birthdayFilter = new BirthdayFilter();
    }

    @Override
    public int getCount() {
        return birthdayList.size();
    }

    @Override
    public Birthday getItem(int position) {
        return birthdayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when a filter drops items ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on first use and kept for later rows.
        if(layoutInflater == null)
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if(convertView == null)
            convertView = layoutInflater.inflate(R.layout.layout_birthday_row, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.lbr_tv_name);
        TextView dateOfBirth = (TextView) convertView.findViewById(R.id.lbr_tv_dateOfBirth);
        TextView daysLeft = (TextView) convertView.findViewById(R.id.lbr_tv_days_left);
        ImageView userProfile = (ImageView) convertView.findViewById(R.id.lbr_iv_userImage);
        TextView age = (TextView) convertView.findViewById(R.id.lbr_tv_user_age);

        Birthday b = getItem(position);

        name.setText(b.getS_firstName());
        String sDate = b.getS_dob();
        Date date = new Date();
        try {
            // If the stored text does not parse, date keeps the current moment, so the row shows
            // today's date. Parsing and then formatting with the same pattern turns 5 March, 1990
            // into 05 March, 1990.
            date = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH).parse(sDate);
        } catch (ParseException pe) {
            Log.e(TAG, "getView: ", pe);
        }

        dateOfBirth.setText(new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH).format(date));
        int daysLeftInt = b.getI_daysLeft();
        // Countdown wording: 0 gives Today, 1 gives Tomorrow, and 12 gives In 12 days.
        if (daysLeftInt == 0) {
            daysLeft.setText("Today");
        } else if (daysLeftInt == 1) {
            daysLeft.setText("Tomorrow");
        } else {
            daysLeft.setText("In " + b.getI_daysLeft() + " days");
        }

        userImageHandler = new UserImageHandler();
        // The default picture is set first so that a recycled row never keeps the previous
        // person's photo when this person has no saved image.
        userProfile.setImageDrawable(activity.getResources().getDrawable(R.drawable.stark));
        if(userImageHandler.userImageExists(b.getS_profilePicName()) != null) {

            userProfile.setImageBitmap(userImageHandler.getScaledBitmap(b.getS_profilePicName(), activity));
        }

        age.setText("Turns " + b.getI_age());

        return convertView;
    }

    private class BirthdayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults oReturn = new FilterResults();
            // Matching is a case-insensitive substring test, so the query an keeps both Dan and
            // Anna.
            String srchString = constraint == null ? "" : constraint.toString().toLowerCase();
            List<Birthday> srchList = new ArrayList<>();
            List<Birthday> filterList = originalUseData;
            int count = filterList.size();
            // A null or empty query yields the whole source list, which restores the unfiltered
            // view.
            if(constraint != null && constraint.length() > 0) {
                for(int i = 0;i<count;i++) {
                    String data = filterList.get(i).getS_firstName();
                    if(data.toLowerCase().contains(srchString)) {
                        srchList.add(filterList.get(i));
                    }
                }
                oReturn.count = srchList.size();
                oReturn.values = srchList;
            } else {
                oReturn.count = filterList.size();
                oReturn.values = filterList;
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs after the search. Replacing the shown list and calling notifyDataSetChanged
            // makes the view ask again for the count and the rows.
            birthdayList = (List<Birthday>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
