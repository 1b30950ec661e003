/*
 * Drives WebFragment's WebView clients directly through Robolectric shadows. The first test saves
 * a chain session and head-office tokens, then gives four kinds of address to
 * shouldOverrideUrlLoading. The portal's default page logs out to MainActivity, clears the session
 * flag and the refresh token, and keeps the e-mail. Other portal pages are left to the WebView. An
 * external-token link opens the head-office app's store page and reloads, and other hosts are
 * loaded by the client itself. The geolocation prompt must grant access. The second test checks
 * that the loading notice opens on page start and stays for about two seconds after finish.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.net.netlunchmobile.Utils.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The links that the portal's WebView hands to WebFragment, its geolocation prompts and its loading notice. */
public class WebFragmentTest extends AppHarness {

    @Test
    public void linksLogOutStayOnThePortalOpenTheHeadOfficeAppOrLoad() {
        // Fills the Session and HeadOffice stores first so the logout below has values to clear
        // and to keep.
        new Session(RuntimeEnvironment.getApplication()).SaveSession("pizza", "dana", "x", "Pizza Corner");
        prefs("HeadOffice").edit().putString("RefreshToken", "r").putString("UserEmail", "u").commit();
        WebView web = webView(resetPage());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // false leaves loading to the WebView; the logout is a side effect, and idle() lets it
        // reach the activity start.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8089/portal/default.aspx"));
        idle();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(prefs("Session").getBoolean("ISLOGGED", false));
        assertNull(prefs("HeadOffice").getString("RefreshToken", null));
        assertEquals("u", prefs("HeadOffice").getString("UserEmail", null));
        // Its LogOutAsync logs out twice: before and after posting logoutws.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Other portal paths get no handling: false, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8089/portal/orders"));
        assertNull(nextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://portal.example.com/account/external-token?t=1"));
        // The link itself is not loaded; a market: intent for the head-office app is started and
        // the current page reloaded once.
        assertEquals("market://details?id=com.netlunch.headofficeapp", nextStartedActivity().getDataString());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://shop.example.com/menu"));
        // Returns true, yet the address is still loaded into the same WebView by the client.
        assertEquals("http://shop.example.com/menu", shadowOf(web).getLastLoadedUrl());

        // A one-element array lets the lambda record the answer given to the callback.
        boolean[] granted = new boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8089",
                (origin, allow, retain) -> granted[0] = allow);
        // Stays false unless the callback was called with allow set to true.
        assertTrue(granted[0]);
    }

    @Test
    public void pageLoadingNoticeShowsFromStartUntilTwoSecondsAfterTheFinish() throws InterruptedException {
        WebView web = webView(resetPage());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, string(R.string.urlReset), null);
        assertEquals(string(R.string.loadingpage), dialogMessage());
        client.onPageFinished(web, string(R.string.urlReset));
        idle();
        // Still shown right after the finish, even once posted work has run.
        assertEquals(string(R.string.loadingpage), dialogMessage());
        // Waits 2.3 s of real time, a margin past the two seconds named in the test's name, before
        // checking that the notice is gone.
        Thread.sleep(2300);
        idle();
        assertNull(dialogMessage());
    }
}
