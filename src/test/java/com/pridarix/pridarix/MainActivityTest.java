/*
 * Starts MainActivity through Robolectric and checks that, once SuppApplication reports the start
 * as accepted, the activity is running under SuppApplication and has reached RESUMED.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start: MainActivity comes up as the launcher, under SuppApplication, after StartupTask's work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startResumesAfterStartupWork() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so
        // posted startup results are delivered; the loop stops as soon as isAccepted() is true.
        for (int i = 0; i < 100 && !SuppApplication.isAccepted(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A last idle drains anything posted after the flag changed, before the lifecycle state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof SuppApplication);
        assertTrue(SuppApplication.isAccepted());
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }
}
