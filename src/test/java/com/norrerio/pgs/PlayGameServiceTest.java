/*
 * Checks the sign-in flow of the game-services bridge: a silent init on a fresh start sends
 * nothing to Unity and leaves the player signed out, signIn reports success with the player ID to
 * the object named in init, and a later init for another object reports the existing sign-in to
 * that new object.
 */
package com.norrerio.pgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrerio.onesdk.OneSDKActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGameServiceTest {
    @Test
    public void silentInitThenSignInThenSilentInitAgain() {
        Robolectric.buildActivity(OneSDKActivity.class).setup();
        UnityPlayer.messages.clear();
        PlayGameService gps = PlayGameService.instance();
        gps.init("GPS");
        // Results reach Unity through the main looper, so each step idles it before checking
        // messages.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(gps.isSignedIn());

        gps.signIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"GPS", "GPSSignInSuccess", "a_7001"}, UnityPlayer.messages.get(0));
        assertEquals("a_7001", gps.getPlayerId());
        assertTrue(gps.isSignedIn());

        gps.init("GPS2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UnityPlayer.messages.size());
        assertArrayEquals(new String[]{"GPS2", "GPSSignInSuccess", "a_7001"}, UnityPlayer.messages.get(1));
    }
}
