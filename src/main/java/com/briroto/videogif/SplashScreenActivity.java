/*
 * Shows activity_splash, then one second later on the main looper sets result code 0x455 and
 * finishes, handing control back to the activity that started it for a result.
 */
package com.briroto.videogif;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the app's name for a moment, then returns 0x455 to MainActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(0x455);
                finish();
            }
        }, 1000);
    }
}
