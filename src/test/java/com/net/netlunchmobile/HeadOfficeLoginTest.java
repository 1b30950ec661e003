/*
 * Drives the head-office tab's two-stage login against BackendStub. Stage 0 sends the user name
 * and password and, when they are accepted, swaps those fields for a code field. Stage 1 sends the
 * code the backend recorded for USER; on a match it stores the refresh token and e-mail in
 * "HeadOffice" and opens NavegatorActivity, which posts the tokens to HO_Login. Further tests
 * cover a wrong code or password, restoring the tab, resending the code by the other channel after
 * a delay, and logging in at start from a stored refresh token.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The head-office login of MainActivity's second tab, and its automatic login. */
public class HeadOfficeLoginTest extends AppHarness {
    static final String USER = "ron@example.com";

    /** Chooses the head-office tab and sends user name and password: stage 0. */
    static MainActivity requestCode(String password) {
        MainActivity main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        type(main, R.id.HOUsername, USER);
        type(main, R.id.HOPassword, password);
        click(main, R.id.HOConnect);
        return main;
    }

    static void sendCode(MainActivity main, String code) {
        type(main, R.id.HOCode, code);
        click(main, R.id.HOConnect);
    }

    @Test
    public void codeThenTokenSavesTheLoginAndOpensTheHeadOfficePortal() {
        MainActivity main = requestCode("secret1");
        assertTrue(visible(main, R.id.HOCode));
        assertFalse(visible(main, R.id.HOUsername));
        assertFalse(visible(main, R.id.HOPassword));

        // codeSentTo reads the code the backend issued, so the test can send the right one.
        sendCode(main, backend.codeSentTo(USER));
        String refreshToken = prefs("HeadOffice").getString("RefreshToken", null);
        assertNotNull(refreshToken);
        assertEquals(USER, prefs("HeadOffice").getString("UserEmail", null));
        Intent portal = nextStartedActivity();
        assertTrue(portal.getBooleanExtra("HO_Login", false));
        assertEquals(refreshToken, portal.getStringExtra("RefreshToken"));

        NavegatorActivity navegator = start(NavegatorActivity.class, portal);
        assertEquals(string(R.string.HO_Login), webShadow(navegator).postedUrl);
        assertEquals("Token=" + portal.getStringExtra("Token") + "&RefreshToken=" + refreshToken + "&TenantId=",
                webShadow(navegator).postedData);
    }

    @Test
    public void wrongCodeShowsAuthCodeInvalidAndStaysAtTheCode() {
        MainActivity main = requestCode("secret1");
        // Picks a code that surely differs from the issued one: "000000", or "111111" if "000000"
        // was issued.
        sendCode(main, "000000".equals(backend.codeSentTo(USER)) ? "111111" : "000000");
        assertEquals(string(R.string.authCodeInvalid), dialogMessage());
        assertTrue(visible(main, R.id.HOCode));
        assertFalse(visible(main, R.id.HOUsername));
        assertNull(nextStartedActivity());
        assertNull(prefs("HeadOffice").getString("RefreshToken", null));
    }

    @Test
    public void wrongPasswordGetsNoCode() {
        MainActivity main = requestCode("nope");
        assertNull(backend.codeSentTo(USER));
        assertTrue(visible(main, R.id.HOUsername));
        assertFalse(visible(main, R.id.HOCode));
        assertEquals(string(R.string.msg2), dialogMessage());
    }

    @Test
    public void tabAndUserNameAreRestoredAtTheNextStart() {
        requestCode("secret1");
        // The e-mail is written directly, so the next start finds it in "HeadOffice" whatever
        // stage 0 stored.
        prefs("HeadOffice").edit().putString("UserEmail", USER).commit();

        // A second MainActivity reads those preferences at creation, reopens tab 1 with
        // HOLoginLayout shown and fills in the user name.
        MainActivity next = start(MainActivity.class);
        assertEquals(1, ((TabLayout) next.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(visible(next, R.id.HOLoginLayout));
        assertFalse(visible(next, R.id.BILoginLayout));
        assertEquals(USER, ((EditText) next.findViewById(R.id.HOUsername)).getText().toString());
    }

    @Test
    public void resendButtonSendsANewCodeByTheOtherWayAndThatCodeLogsIn() {
        MainActivity main = requestCode("secret1");
        String first = backend.codeSentTo(USER);
        assertFalse(visible(main, R.id.sendNewCodeLayout));
        // The resend choice stays hidden until 5 seconds of main-looper time have passed; idleFor
        // advances that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(visible(main, R.id.sendNewCodeLayout));
        // Sent by e-mail, this user's default way: SMS is offered.
        assertTrue(visible(main, R.id.sendSms));
        assertFalse(visible(main, R.id.sendEmail));

        click(main, R.id.sendSms);
        String second = backend.codeSentTo(USER);
        assertNotNull(second);
        // After the SMS resend, the same wait offers e-mail instead, so the offered channel
        // alternates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(visible(main, R.id.sendEmail));
        assertFalse(visible(main, R.id.sendSms));

        // The stand-in takes the code only with the way it was sent by: authType "0".
        sendCode(main, second);
        assertNotNull(prefs("HeadOffice").getString("RefreshToken", null));
        assertTrue(nextStartedActivity().getBooleanExtra("HO_Login", false));
    }

    @Test
    public void storedRefreshTokenLogsInAtTheStart() throws InterruptedException {
        MainActivity main = requestCode("secret1");
        sendCode(main, backend.codeSentTo(USER));
        nextStartedActivity();

        // The exchange waits for the test's go; the screen is up and answering before it ends.
        CountDownLatch go = new CountDownLatch(1);
        // The one-element array lets the lambda hand back the thread it creates, so the test can
        // join it.
        Thread[] exchange = new Thread[1];
        // Each AsyncTask now runs on a new thread that blocks until go is counted down or 3
        // seconds pass, so start() returns while the token exchange is still pending.
        ShadowPausedAsyncTask.overrideExecutor(task -> (exchange[0] = new Thread(() -> {
            try {
                go.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            task.run();
        })).start());
        start(MainActivity.class);
        // While the exchange is held, no activity has started.
        assertNull(nextStartedActivity());
        go.countDown();
        // join waits for doInBackground to end; idle then runs onPostExecute on the main looper,
        // which starts the portal.
        exchange[0].join();
        idle();
        Intent portal = nextStartedActivity();
        assertEquals(NavegatorActivity.class.getName(), portal.getComponent().getClassName());
        assertTrue(portal.getBooleanExtra("HO_Login", false));
        assertNotNull(portal.getStringExtra("Token"));
    }

    @Test
    public void refusedRefreshTokenLeavesTheLoginScreen() {
        // The backend never issued this token, so the exchange at start fails: no activity starts
        // and MainActivity keeps running.
        prefs("HeadOffice").edit().putString("RefreshToken", "not-issued").commit();
        MainActivity main = start(MainActivity.class);
        assertNull(nextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
