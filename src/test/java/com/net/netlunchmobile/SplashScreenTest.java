/*
 * Checks that SplashScreen opens MainActivity without a stored session and NavegatorActivity with
 * one, after 4 seconds of main-looper time, and that it finishes itself.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.net.netlunchmobile.Utils.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher. */
public class SplashScreenTest extends AppHarness {

    /** Starts the splash and lets 3.9 s pass, then 0.1 s more: what it opened then. */
    private static String openedAfterFourSeconds() {
        SplashScreen splash = start(SplashScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        // Nothing has started at 3.9 s and the next screen has started 0.1 s later, which pins the
        // delay to 4 s within 100 ms.
        assertNull(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensTheLoginScreenWithoutASession() {
        assertEquals(MainActivity.class.getName(), openedAfterFourSeconds());
    }

    @Test
    public void opensThePortalWithAStoredSession() {
        new Session(RuntimeEnvironment.getApplication()).SaveSession("pizza", "dana", "x", "Pizza Corner");
        assertEquals(NavegatorActivity.class.getName(), openedAfterFourSeconds());
    }
}
