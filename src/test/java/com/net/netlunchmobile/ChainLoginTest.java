/*
 * Logs in through the chain tab against BackendStub and checks the outcomes. Good credentials open
 * NavegatorActivity with the login extras and a Chain object, and they write the "Session"
 * preferences with the password stored encrypted. A wrong password shows msg2 and leaves no
 * session. A user flagged for reset opens the reset page with a PUK. Empty fields get their errors
 * one at a time.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.net.netlunchmobile.Modal.Chain;
import com.net.netlunchmobile.Utils.Encryption;

import org.junit.Test;

/** The chain login of MainActivity's first tab, against the backend stand-in. */
public class ChainLoginTest extends AppHarness {

    @Test
    public void goodLoginSavesTheSessionAndOpensThePortal() {
        // Spaces around the password are expected to be trimmed: " 1234 " reaches both the intent
        // and the session as "1234".
        chainLogin("dana", "pizza", " 1234 ");

        Intent portal = nextStartedActivity();
        assertEquals(NavegatorActivity.class.getName(), portal.getComponent().getClassName());
        assertTrue(portal.getBooleanExtra("Login", false));
        assertEquals("dana", portal.getStringExtra("username"));
        assertEquals("pizza", portal.getStringExtra("chain"));
        assertEquals("1234", portal.getStringExtra("password"));
        Chain chain = (Chain) portal.getSerializableExtra("ChainObject");
        assertEquals("Pizza Corner", chain.getNameChain());
        assertEquals("http://localhost:8089/logo/pizza.png", chain.getImageUrl());

        SharedPreferences session = prefs("Session");
        assertTrue(session.getBoolean("ISLOGGED", false));
        assertEquals("dana", session.getString("USERNAME", null));
        assertEquals("pizza", session.getString("CHAINNAME", null));
        assertEquals("Pizza Corner", session.getString("FULLCHAINNAME", null));
        String stored = session.getString("PASSWORD", null);
        // The stored value must not hold the plain password, yet decryptV2 must give it back.
        assertTrue(!stored.contains("1234"));
        assertEquals("1234", Encryption.decryptV2(stored));
    }

    @Test
    public void wrongPasswordShowsMsg2() {
        chainLogin("dana", "pizza", "4321");
        assertEquals(string(R.string.msg2), dialogMessage());
        assertNull(nextStartedActivity());
        assertTrue(!prefs("Session").getBoolean("ISLOGGED", false));
    }

    @Test
    public void userWhoMustResetOpensTheResetPageWithThePuk() {
        chainLogin("noa", "pizza", "abcd");
        Intent reset = nextStartedActivity();
        assertEquals(NavegatorActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("ResetPass", false));
        assertEquals("7731", reset.getStringExtra("PUK"));
    }

    @Test
    public void emptyFieldsGetTheirErrorInOrderAndSendNothing() {
        // A blank chain "   " counts as empty, so the chain field gets its error. The password is
        // also empty but gets no error, so checking stops at the first empty field in order.
        MainActivity main = chainLogin("dana", "   ", "");
        EditText username = main.findViewById(R.id.username);
        EditText chain = main.findViewById(R.id.chainname);
        EditText password = main.findViewById(R.id.password);
        assertNull(username.getError());
        assertEquals(string(R.string.pleaseEnterChain), chain.getError().toString());
        assertNull(password.getError());
        assertNull(dialogMessage());
        assertNull(nextStartedActivity());

        // With the username emptied as well, pressing connect flags the username first.
        type(main, R.id.username, "");
        click(main, R.id.connect);
        assertEquals(string(R.string.pleaseEnterUsername), username.getError().toString());
    }
}
