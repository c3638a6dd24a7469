package com.norrerio.onesdk;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void app() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OneApplication);
        assertEquals("com.norrerio.onesdk.IPay", OneSDK.getInstance().getMetaDataValue("com.norrerio.onesdk.GoogleIab"));
        OneSDKActivity a = Robolectric.buildActivity(OneSDKActivity.class).setup().get();
        assertSame(a, com.unity3d.player.UnityPlayer.currentActivity);
    }
}
