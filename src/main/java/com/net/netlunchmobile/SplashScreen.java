/*
 * Shows the splash layout, then after four seconds opens MainActivity when the session has no
 * logged-in user or NavegatorActivity when it has one. It finishes itself in both cases, so back
 * does not return to the splash.
 */
package com.net.netlunchmobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.net.netlunchmobile.Utils.Session;

public class SplashScreen extends AppCompatActivity {

    private Animation   animation   =   null;
    private Session session;

    @Override
    protected  void onCreate(Bundle savedInstances)
    {
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstances);
        setContentView(R.layout.splash_screen);
        animation   =   new AlphaAnimation(1,     0); // Change alpha from fully visible to invisible
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setStartTime(2);
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setDuration(1500);
        RunBackgroud();

    }

     public void RunBackgroud()
     {
         //get values from session class
         session        =       new Session(getApplicationContext());
         // The delay is 4000 ms on the main thread's looper. The session is read when the delay
         // ends, not when the splash opens.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 if (!session.isLoggedIn()) {
                     Intent i   =   new Intent(getApplicationContext(), MainActivity.class);
                     startActivity(i);
                     finish();
                 } else {
                     Intent i = new Intent(getApplicationContext(), NavegatorActivity.class);
                     startActivity(i);
                     finish();
                 }
             }
         }, 4000);

     }
}
