/*
 * Checks the login screen's links and dialogs. Each reset link starts NavegatorActivity on its
 * reset page. The contact links start mail, web, phone and Facebook intents. Back asks before
 * exiting. The other-user notice appears only when the "OtherUser" extra is -1.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen's reset, contact, exit and other-user parts. */
public class LoginScreenTest extends AppHarness {

    private static String pageOf(Intent intent) {
        // Starts NavegatorActivity with the given intent and returns the last URL its WebView
        // loaded, which is the page the intent leads to.
        return shadowOf(webView(start(NavegatorActivity.class, intent))).getLastLoadedUrl();
    }

    @Test
    public void resetLinksOpenTheResetPages() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.resetPassword);
        assertEquals(string(R.string.urlReset), pageOf(nextStartedActivity()));

        click(main, R.id.HOResetPassword);
        assertEquals(string(R.string.HO_PasswordResetUrl), pageOf(nextStartedActivity()));

        chainLogin("noa", "pizza", "abcd");
        // For a user who must reset, the backend's PUK is appended as a query: "7731" gives
        // urlReset + "?PUK=7731".
        assertEquals(string(R.string.urlReset) + "?PUK=7731", pageOf(nextStartedActivity()));
    }

    @Test
    public void contactLinksStartTheirIntents() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mail);
        // The mail link goes through a chooser titled sendMailVia, whose inner intent is an
        // ACTION_SEND to loginPageMail with the EmailSubject subject.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string(R.string.sendMailVia), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{string(R.string.loginPageMail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(string(R.string.EmailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(main, R.id.website);
        assertEquals(string(R.string.website), nextStartedActivity().getDataString());
        click(main, R.id.addressAndPhone);
        assertEquals("tel:*5555", nextStartedActivity().getDataString());
        // No Facebook app is installed: the page opens in the browser.
        click(main, R.id.facebook);
        assertEquals(string(R.string.AppPageFacebook), nextStartedActivity().getDataString());
        // So it does with a Facebook app too old for its link.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002849;
        // installPackage makes the package manager report this package and version, so the app's
        // check sees a Facebook app.
        shadowOf(main.getPackageManager()).installPackage(facebook);
        click(main, R.id.facebook);
        assertEquals(string(R.string.AppPageFacebook), nextStartedActivity().getDataString());
    }

    @Test
    public void backAsksToExitAndNoStays() {
        MainActivity main = start(MainActivity.class);
        main.onBackPressed();
        assertEquals(string(R.string.exit2), dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative button dismisses the dialog, so dialogMessage returns null and the activity
        // stays open.
        assertNull(dialogMessage());
        assertFalse(main.isFinishing());
    }

    @Test
    public void otherUserNoticeShowsOnlyForMinusOne() {
        start(MainActivity.class);
        // Without the extra, no dialog of any kind is created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        start(MainActivity.class, intent.putExtra("OtherUser", -1));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.system_msg), shadowOf(notice).getTitle().toString());
        assertEquals(string(R.string.message), dialogMessage());
    }
}
