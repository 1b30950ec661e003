/*
 * Checks that a chain login makes NavegatorActivity start DownloadService for the chain logo.
 * Running that service's intent by hand must write a non-empty logo file under the chain's folder
 * and show a 200 by 120 bitmap, and a later start of the activity must show it again. A second
 * test sends a download with no login whose logo address points at none.png, and expects no file.
 */
package com.net.netlunchmobile.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.net.netlunchmobile.AppHarness;
import com.net.netlunchmobile.Modal.Chain;
import com.net.netlunchmobile.NavegatorActivity;
import com.net.netlunchmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendStub;

/** The chain logo, downloaded after a chain login and loaded at a later start. */
public class ChainLogoTest extends AppHarness {

    /**
     * Gives null when the view has no drawable; any other drawable than a BitmapDrawable fails the
     * cast with ClassCastException.
     */
    private static Bitmap logoOf(NavegatorActivity navegator) {
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) navegator.findViewById(R.id.chainLogo)).getDrawable();
        return logo == null ? null : logo.getBitmap();
    }

    @Test
    public void loginDownloadsSavesAndShowsTheLogo() {
        // The file checked below is named after "pizza", the second argument.
        chainLogin("dana", "pizza", "1234");
        NavegatorActivity navegator = start(NavegatorActivity.class, nextStartedActivity());
        idle();

        // Robolectric only records a started service and does not run it, so the test drives the
        // service itself.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The host runs the service's intent on its worker thread.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        // Called on the test thread, so the download is done before the asserts; idle() then runs
        // work posted to the main looper before the view is read.
        service.onHandleIntent(download);
        idle();

        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pizza/pizza_LOGO.png");
        // length() is 0 for a missing file, so this also checks the file exists.
        assertTrue(saved.length() > 0);
        Bitmap shown = logoOf(navegator);
        assertNotNull(shown);
        assertEquals(200, shown.getWidth());
        assertEquals(120, shown.getHeight());

        // The test runs no second download, so this start can only show the logo from what was
        // saved.
        NavegatorActivity later = start(NavegatorActivity.class);
        assertEquals(200, logoOf(later).getWidth());
    }

    @Test
    public void failedDownloadSavesNoLogo() {
        Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("chain", "grill")
                .putExtra("ChainObject", new Chain("Grill", "http://localhost:" + BackendStub.PORT + "/logo/none.png", 1));
        Robolectric.buildService(DownloadService.class, download).create().get().onHandleIntent(download);
        // Only the missing file is asserted; how the service reports the failure is not checked.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "grill/grill_LOGO.png").exists());
    }
}
