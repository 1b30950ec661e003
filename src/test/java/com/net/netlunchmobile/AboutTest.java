/*
 * Starts the About screen and checks that its version label ends in " 3.0.2", its year label shows
 * the current calendar year and its circular logo has a drawable.
 */
package com.net.netlunchmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.net.netlunchmobile.Utils.CustomShape;

import org.junit.Test;

import java.util.Calendar;

/** The About screen. */
public class AboutTest extends AppHarness {

    @Test
    public void showsTheLogoTheVersionAndTheYear() {
        About about = start(About.class);
        assertEquals(string(R.string.version) + " 3.0.2", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) about.findViewById(R.id.year)).getText().toString());
        assertNotNull(((CustomShape) about.findViewById(R.id.logo)).getDrawable());
    }
}
