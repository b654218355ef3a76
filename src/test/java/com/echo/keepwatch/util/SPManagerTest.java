/*
 * Writes four settings, three through one SPManager and night mode through the static setter, then
 * reads them from a second SPManager made with the same Context. It then flips the three flags and
 * checks that the second instance sees the new values. Robolectric supplies the application
 * Context.
 */
package com.echo.keepwatch.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SPManager: each setting is kept under its own key and every instance reads the same ones. */
@RunWith(RobolectricTestRunner.class)
public class SPManagerTest {

    @Test
    public void settingsAreKeptApartAndSharedByAllInstances() {
        Context context = RuntimeEnvironment.getApplication();
        SPManager sp = SPManager.instance(context);
        sp.setOpenUCrop(true);
        sp.setDefaultWatching(false);
        SPManager.setNightMode(true);
        sp.setDefaultWatchGroup("周末");

        SPManager other = new SPManager(context);
        assertTrue(other.getOpenUCrop());
        assertFalse(other.getDefaultWatching());
        assertTrue(SPManager.getNightMode());
        assertEquals("周末", other.getDefaultWatchGroup());

        sp.setOpenUCrop(false);
        sp.setDefaultWatching(true);
        SPManager.setNightMode(false);
        assertFalse(other.getOpenUCrop());
        assertTrue(other.getDefaultWatching());
        assertFalse(SPManager.getNightMode());
        // The watch group was not written a second time, so it must still read "周末" after the
        // three flags flip.
        assertEquals("周末", other.getDefaultWatchGroup());
    }
}
