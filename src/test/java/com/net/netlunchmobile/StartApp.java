/*
 * Runs the app's start once and prints what it shows. The splash starts and four seconds of
 * main-looper time pass. The activity the splash started is then built from its intent and set up.
 * print walks that activity's view tree depth first, writing each visible TextView's class,
 * resource entry name and text to standard output; nothing is asserted.
 */
package com.net.netlunchmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start under Robolectric, its host here (run by name, see README.md; the default test
 * run leaves it out): starts the backend stand-in, then the launcher SplashScreen, lets the
 * splash's 4 s pass and prints which activity opened and the texts it shows.
 */
public class StartApp extends AppHarness {

    @Test
    public void start() {
        Activity splash = start(SplashScreen.class);
        System.out.println("Started " + splash.getLocalClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = nextStartedActivity();
        // The started intent names its class only as a string, so activityClass loads it to build
        // that activity with the same extras.
        Activity opened = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println("After 4 s: " + opened.getLocalClassName() + " opened, showing:");
        print(opened.getWindow().getDecorView(), opened);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast relies on the named component being an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, Activity activity) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view without an id (View.NO_ID is -1) gets an empty name, since
            // getResourceEntryName would throw for it.
            String name = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
            // An empty EditText prints its hint in parentheses: a hint of "Password" prints
            // "(Password)".
            String shown = view instanceof EditText && text.length() == 0
                    ? "(" + text.getHint() + ")" : text.getText().toString();
            // TextViews that show no text are skipped.
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
