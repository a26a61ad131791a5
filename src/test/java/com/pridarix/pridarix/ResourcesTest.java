package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The build job: aapt's resource APK and the manifest reach the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesLoad() {
        assertEquals("Pridarix", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
