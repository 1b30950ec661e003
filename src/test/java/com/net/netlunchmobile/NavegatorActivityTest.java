/*
 * Runs NavegatorActivity, the portal screen, against BackendStub and reads its POST from
 * PostRecordingWebView. It posts the login to url_login from the intent extras or the stored
 * session. It goes back to MainActivity with "OtherUser" -1 after a login from another address.
 * When connectivity is lost it covers the page with noInternetCover and shows one dialog. It
 * handles Back and opens About or logs out from a two-item drawer.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.net.netlunchmobile.Utils.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import backend.BackendStub;

/** The portal screen, its IP check, offline notice and drawer. */
public class NavegatorActivityTest extends AppHarness {

    /** A chain login to the stand-in from another device: a socket bound to another loopback address. */
    private static void loginFromAnotherDevice(String form) throws IOException {
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), BackendStub.PORT));
            OutputStream out = socket.getOutputStream();
            // A raw HTTP/1.1 request. Content-Length uses form.length(), which equals the byte
            // count for ASCII forms like those passed here. Connection: close makes the server end
            // the stream, so readAllBytes returns.
            out.write(("POST /authenticate HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
                    + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length()
                    + "\r\n\r\n" + form).getBytes());
            out.flush();
            // The backend's reply must report "ok":"true", so that login took effect.
            assertTrue(new String(socket.getInputStream().readAllBytes()).contains("\"ok\":\"true\""));
        }
    }

    @Test
    public void portalPostsTheLoginFromExtrasOrFromTheStoredSession() {
        chainLogin("dana", "pizza", "1234");
        ActivityController<NavegatorActivity> portal =
                Robolectric.buildActivity(NavegatorActivity.class, nextStartedActivity()).setup();
        NavegatorActivity afterLogin = portal.get();
        assertEquals(string(R.string.url_login), webShadow(afterLogin).postedUrl);
        // The credentials from the extras are form-encoded in the order username, chain, pass.
        assertEquals("username=dana&chain=pizza&pass=1234", webShadow(afterLogin).postedData);
        // A rotation keeps the one portal page that the fragment manager restores.
        portal.recreate();
        idle();
        // After recreate the back stack holds one entry, not two.
        assertEquals(1, portal.get().getFragmentManager().getBackStackEntryCount());

        new Session(RuntimeEnvironment.getApplication())
                .SaveSession("burger", "omer", new MainActivity().Encrypt("56 78&"), "Burger Station");
        NavegatorActivity stored = start(NavegatorActivity.class);
        assertEquals(string(R.string.url_login), webShadow(stored).postedUrl);
        assertEquals("username=omer&chain=burger&pass=56+78%26", webShadow(stored).postedData);
    }

    @Test
    public void ipCheckKeepsTheSameAddressAndLogsOutAnother() throws IOException {
        chainLogin("dana", "pizza", "1234");
        start(NavegatorActivity.class, nextStartedActivity());
        // With the same address as at login, no activity starts and the session stays logged in.
        assertNull(nextStartedActivity());
        assertTrue(prefs("Session").getBoolean("ISLOGGED", false));

        loginFromAnotherDevice("username=dana&chain=pizza&pass=1234");
        start(NavegatorActivity.class);
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // -1 is the value for which MainActivity shows the other-user notice, as LoginScreenTest
        // checks.
        assertEquals(-1, main.getIntExtra("OtherUser", 0));
        assertFalse(prefs("Session").getBoolean("ISLOGGED", false));
    }

    @Test
    public void lostConnectionShowsTheCoverAndTheDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // Back from the background more than once: the broadcast still reaches the screen once.
        NavegatorActivity navegator = Robolectric.buildActivity(NavegatorActivity.class, resetIntent()).setup()
                .pause().stop().start().resume().pause().resume().get();
        // The default active network is still connected, so this broadcast leaves the cover hidden
        // and shows no dialog.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(visible(navegator, R.id.noInternetCover));
        assertNull(dialogMessage());

        // With no active network, the next broadcast reports the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(visible(navegator, R.id.noInternetCover));
        assertEquals(string(R.string.noconnection), dialogMessage());
        // Only one dialog is shown, although the activity was resumed three times.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.restart), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative button, labelled restart, starts SplashScreen.
        assertEquals(SplashScreen.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesBackAPageOrAsksToExit() {
        NavegatorActivity navegator = resetPage();
        // With page history, Back calls goBack once and asks nothing.
        shadowOf(webView(navegator)).setCanGoBack(true);
        navegator.onBackPressed();
        assertEquals(1, shadowOf(webView(navegator)).getGoBackInvocations());
        assertNull(dialogMessage());

        shadowOf(webView(navegator)).setCanGoBack(false);
        navegator.onBackPressed();
        assertEquals(string(R.string.exit2), dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNull(dialogMessage());
        assertFalse(navegator.isFinishing());
    }

    @Test
    public void drawerOpensAboutAndLogsOut() {
        // A saved session lets the test see that logging out clears ISLOGGED.
        new Session(RuntimeEnvironment.getApplication()).SaveSession("pizza", "dana", "x", "Pizza Corner");
        NavegatorActivity navegator = resetPage();
        ListView list = navegator.findViewById(R.id.navList);
        ListAdapter items = list.getAdapter();
        assertEquals(2, items.getCount());
        assertEquals(string(R.string.about),
                ((TextView) items.getView(0, null, list).findViewById(R.id.textitemlist)).getText().toString());
        assertEquals(string(R.string.logout),
                ((TextView) items.getView(1, null, list).findViewById(R.id.textitemlist)).getText().toString());

        // performItemClick takes the view, position and id: position 0 is About and position 1 is
        // logout.
        list.performItemClick(null, 0, 0);
        assertEquals(About.class.getName(), nextStartedActivity().getComponent().getClassName());

        list.performItemClick(null, 1, 1);
        // The looper is idled so that any posted logout work has run before the MainActivity start
        // and the cleared session are checked.
        idle();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(prefs("Session").getBoolean("ISLOGGED", false));
    }
}
