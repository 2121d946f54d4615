package com.obnolor.birthdayreminder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.TextView;

/**
 * Class to display the splash screen for a few seconds before opening the main screen
 */

public class SplashActivity extends Activity {

    Handler handler;
    Runnable runnable;
    TextView tv_appName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        tv_appName = (TextView) findViewById(R.id.ass_tv_app_name);

        Typeface pacifico = Typeface.createFromAsset(getAssets(), "fonts/pacifico.ttf");
        tv_appName.setTypeface(pacifico);

        handler = new Handler();
        // After 3000 ms (3 seconds), MainActivity is started and the splash is finished so Back
        // does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = MainActivity.newIntent(SplashActivity.this);
                startActivity(intent);
                //finish the current activity
                finish();

            }
        }, 3000);
    }


    @Override
    protected void onDestroy() {
        // Without this, leaving the splash during the delay would still launch MainActivity from
        // the pending runnable.
        super.onDestroy();
        //remove runnable and callbacks from the handler
        handler.removeCallbacksAndMessages(null);
    }
}
