package com.velnotra.sshare;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void appResourcesAreLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's own string must resolve under a plain Application, so its resources are in the
        // test.
        assertEquals("SShare", context.getString(R.string.app_name));
    }
}
