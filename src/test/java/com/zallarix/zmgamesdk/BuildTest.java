package com.zallarix.zmgamesdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's Android side: aapt's R and resource APK reach Robolectric through test_config.properties. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.zallarix.zmgamesdk", app.getPackageName());
        assertEquals("ZM Game", app.getString(R.string.app_name));
    }
}
