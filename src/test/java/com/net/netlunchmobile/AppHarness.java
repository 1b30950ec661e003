/*
 * Base class for every test here, run by Robolectric. Before each test it starts a fresh
 * BackendStub and makes AsyncTasks run on the calling thread. Its static helpers start activities,
 * type into and click views, read dialogs, shared preferences, started intents and the WebView's
 * recorded POST. The helpers that act (click, clickDialogButton, chainLogin) idle the main looper
 * afterwards, so posted work and onPostExecute have run before the caller asserts.
 */
package com.net.netlunchmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import backend.BackendStub;

/**
 * Starts the backend stand-in for each test, and runs each AsyncTask's doInBackground where it is
 * executed, so that idling the main looper runs its onPostExecute.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected BackendStub backend;

    @Before
    public void startBackend() throws IOException {
        backend = BackendStub.start();
        // With Runnable::run as the executor, doInBackground runs inside execute(), while
        // onPostExecute still waits for idle(); a test may replace this executor again, as
        // HeadOfficeLoginTest does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** The next activity that the app started, from an activity or its application. */
    protected static Intent nextStartedActivity() {
        // getNextStartedActivity removes the intent it returns, so each call gives the following
        // one and null once none are left; tests use that null to check that nothing else started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible
        // before returning it.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The intent that opens the portal screen on the password-reset page. */
    protected static Intent resetIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), NavegatorActivity.class).putExtra("ResetPass", true);
    }

    protected static NavegatorActivity resetPage() {
        return start(NavegatorActivity.class, resetIntent());
    }

    /** Chain login: types the three fields and presses Done on the password field. */
    protected static MainActivity chainLogin(String username, String chain, String password) {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.username, username);
        type(main, R.id.chainname, chain);
        type(main, R.id.password, password);
        ((EditText) main.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done action sends the login; idling runs its result on the main looper.
        idle();
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was created or the latest one was dismissed, so tests can assert
        // that no message is up.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Clicks a button of the latest dialog, such as AlertDialog.BUTTON_NEGATIVE. */
    protected static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    protected static WebView webView(NavegatorActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    protected static PostRecordingWebView webShadow(NavegatorActivity activity) {
        // The cast holds when PostRecordingWebView is the shadow in use for WebView.
        return Shadow.extract(webView(activity));
    }
}
