/*
 * Stand-in for the ads SDK's AdView (the SDK is not served here). It is a plain View that
 * loads no ad and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
