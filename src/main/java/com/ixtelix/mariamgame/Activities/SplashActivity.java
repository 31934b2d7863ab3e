/*
 * Shows the splash layout for 2.5 seconds, then starts MainActivity and finishes itself so that
 * Back does not return to the splash.
 */
package com.ixtelix.mariamgame.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.ixtelix.mariamgame.R;
import com.ixtelix.mariamgame.Utils.Extensions;

public class SplashActivity extends Activity {
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        timer = new CountDownTimer(2500, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Extensions.SetFullScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from starting MainActivity if the splash is destroyed before
        // the timer ends.
        timer.cancel();
    }

}
