package com.rallerio.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtendedActivityTest {

    @Test
    public void launcherStartsExtendedActivity() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ExtendedActivity.class.getName(), launch.getComponent().getClassName());

        ExtendedActivity activity = Robolectric.buildActivity(ExtendedActivity.class, launch).setup().get();
        assertSame(activity, ExtendedActivity.instance);
    }
}
