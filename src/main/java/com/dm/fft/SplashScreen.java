/*
 * Shows its layout briefly, opens NewMainActivity, and finishes.
 */
package com.dm.fft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens NewMainActivity and finishes.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_activity_main);
        startActivity(new Intent(this, NewMainActivity.class));
        // Finishing removes the splash from the back stack, so Back in NewMainActivity does not
        // return here.
        finish();
    }
}
