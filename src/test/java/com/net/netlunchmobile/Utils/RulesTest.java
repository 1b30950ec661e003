/*
 * Checks two helpers under Robolectric. Encryption.decryptV2 must return what encryptV2 stored,
 * and null for cut or empty input. ImageRezize.calculateInSampleSize is checked for a 250 by 250
 * target.
 */
package com.net.netlunchmobile.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the stored password and the saved logo rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void damagedPasswordDecryptsToNull() {
        String stored = Encryption.encryptV2("1234", Encryption.generateKey());
        assertEquals("1234", Encryption.decryptV2(stored));
        // The stored text must contain ']' or substring(0, -1) throws; here everything from that
        // ']' on is dropped.
        assertNull(Encryption.decryptV2(stored.substring(0, stored.indexOf(']'))));
        // Drops the first three characters.
        assertNull(Encryption.decryptV2(stored.substring(3)));
        assertNull(Encryption.decryptV2(""));
    }

    /**
     * Fills only outWidth and outHeight, as a bounds-only decode would, so the rule runs without
     * any image.
     */
    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ImageRezize.calculateInSampleSize(options, 250, 250);
    }

    /** The largest power of two that keeps both sides at least 250 px. */
    @Test
    public void logoIsSampledDownOnlyWhileBothSidesStayAtLeast250() {
        // A logo under 250 on a side, like the 200 by 120 one, is never sampled down.
        assertEquals(1, sampleSize(200, 120));
        assertEquals(1, sampleSize(1000, 300));
        assertEquals(2, sampleSize(1000, 1000));
        // 2400 by 1200 at 4 is 600 by 300, both sides still above 250; at 8 it would be 300 by
        // 150.
        assertEquals(4, sampleSize(2400, 1200));
    }
}
