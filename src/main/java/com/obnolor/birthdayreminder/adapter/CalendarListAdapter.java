/*
 * Binds a fixed list of Birthday objects to rows showing a name, an upcoming age and a picture.
 * getCount and getItem read the constructor's list directly. getView inflates layout_calendar_list
 * only when no recycled row is given, then fills it from the item at that position.
 */
package com.obnolor.birthdayreminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolor.birthdayreminder.R;
import com.obnolor.birthdayreminder.beans.Birthday;
import com.obnolor.birthdayreminder.handlers.UserImageHandler;

import java.util.List;

public class CalendarListAdapter extends BaseAdapter {

    private Activity activity;
    private List<Birthday> birthdayList;
    private LayoutInflater layoutInflater;

    private UserImageHandler userImageHandler;

    public CalendarListAdapter(Activity activity, List<Birthday> birthdayList) {
        this.activity = activity;
        this.birthdayList = birthdayList;
    }

    @Override
    public int getCount() {
        return birthdayList.size();
    }

    @Override
    public Birthday getItem(int i) {
        return birthdayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The inflater is fetched on first use and reused for every later row.
        if(layoutInflater == null) {
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if(view == null)
            view = layoutInflater.inflate(R.layout.layout_calendar_list, viewGroup, false);

        TextView tv_userName = (TextView) view.findViewById(R.id.lcl_tv_user_name);
        TextView tv_userAge = (TextView) view.findViewById(R.id.lcl_tv_user_age);
        ImageView iv_userImage = (ImageView) view.findViewById(R.id.lcl_civ_user_image_view);

        Birthday b = getItem(i);

        tv_userName.setText(b.getS_firstName());
        // The stored age is shown with Turns before it, so an age of 35 reads Turns 35.
        tv_userAge.setText("Turns " + b.getI_age());

        userImageHandler = new UserImageHandler();
        // Setting the default picture before the check keeps a recycled row from showing an
        // earlier person's photo when this one has no saved image.
        iv_userImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.stark));
        if(userImageHandler.userImageExists(b.getS_profilePicName()) != null) {

            iv_userImage.setImageBitmap(userImageHandler.getScaledBitmap(b.getS_profilePicName(), activity));
        }

        return view;
    }
}
