/*
 * Checks how the asset-pack manager turns pack states into Unity messages, a progress dialog and a
 * retry dialog. init starts the activity, calls Init for the PAD object and reads the manager's
 * private static state listener by reflection, so tests can feed it AssetPackState updates
 * directly; release calls Release after each test. QueryAssetPack drives the full fetch path,
 * while direct listener calls check progress and status handling in isolation.
 */
package com.norrerio.playassetdelivery;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.norrerio.onesdk.OneSDKActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayAssetDeliveryManagerTest {
    private AssetPackStateUpdateListener listener;

    @Before
    public void init() throws Exception {
        Robolectric.buildActivity(OneSDKActivity.class).setup();
        UnityPlayer.messages.clear();
        PlayAssetDeliveryManager.Init("PAD");
        // Read after Init so the test gets the listener that Init installed.
        listener = (AssetPackStateUpdateListener) field("_assetPackStateUpdateListener").get(null);
        // The progress dialog is kept for the process, bound to the first activity: each test has its own.
        field("_progressDialog").set(null, null);
    }

    private static Field field(String name) throws Exception {
        Field f = PlayAssetDeliveryManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @After
    public void release() {
        PlayAssetDeliveryManager.Release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The retry dialog is the latest alert dialog, showing with title Tip, the given message, and
     * Retry and Later buttons.
     */
    private static void assertRetryDialog(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Tip", shadowOf(d).getTitle());
        assertEquals(message, shadowOf(d).getMessage());
        assertEquals("Retry", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void queryFetchesPackToComplete() throws Exception {
        PlayAssetDeliveryManager.QueryAssetPack("level_pack");
        idle();
        // Pack files come from the directory named by the assetpacks.dir system property, so the
        // expected byte counts are the real size of readme.txt.
        File readme = new File(System.getProperty("assetpacks.dir"), "level_pack/assets/readme.txt");
        long n = readme.length();
        assertEquals(1, UnityPlayer.messages.size());
        // A completed pack is reported once on OnAssetComplete with status 4, equal byte counts
        // and 100 percent.
        assertArrayEquals(new String[]{"PAD", "OnAssetComplete", "{\"name\":\"level_pack\",\"status\":4,\"errorCode\":0,"
                + "\"bytesDownloaded\":" + n + ",\"totalBytesToDownload\":" + n + ",\"transferProgressPercentage\":100}"},
                UnityPlayer.messages.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String path = PlayAssetDeliveryManager.GetAssetPackPath("level_pack");
        // GetAssetPackPath gives a folder holding the same readme.txt bytes as the pack's assets
        // folder.
        assertArrayEquals(Files.readAllBytes(readme.toPath()), Files.readAllBytes(new File(path, "readme.txt").toPath()));
    }

    @Test
    public void unknownPackGivesErrorAndRetryDialog() {
        PlayAssetDeliveryManager.QueryAssetPack("no_such_pack");
        idle();
        // An unknown pack is reported on AssetError as code and tag, opens the retry dialog and
        // has no path.
        assertArrayEquals(new String[]{"PAD", "AssetError", "5:QueryAssetPackError"}, UnityPlayer.messages.get(0));
        assertRetryDialog("An error occurred while downloading the resources.");
        assertNull(PlayAssetDeliveryManager.GetAssetPackPath("no_such_pack"));
    }

    @Test
    public void downloadProgressFromBytesClosesAt100() {
        // Progress is taken from the byte counts: 2 of 3 is 66.7, shown as 67, so the value is
        // rounded rather than truncated.
        listener.onStateUpdate(new AssetPackState("p", DOWNLOADING, 0, 2, 3, 0));
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(67, d.getProgress());
        // With a total of 0 bytes progress counts as 100, and reaching 100 closes the dialog.
        listener.onStateUpdate(new AssetPackState("p", DOWNLOADING, 0, 0, 0, 0));
        assertEquals(100, d.getProgress());
        assertFalse(d.isShowing());
    }

    @Test
    public void progressDialogClosesWhenPackEndsBelow100() {
        listener.onStateUpdate(new AssetPackState("p", DOWNLOADING, 0, 1, 3, 0));
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A failure closes the dialog even though progress stood at 33.
        listener.onStateUpdate(new AssetPackState("p", FAILED, -6, 1, 3, 0));
        assertFalse(d.isShowing());

        // TRANSFERRING shows the same dialog again although both byte counts are 3; COMPLETED then
        // closes it.
        listener.onStateUpdate(new AssetPackState("level_pack", TRANSFERRING, 0, 3, 3, 90));
        assertTrue(d.isShowing());
        listener.onStateUpdate(new AssetPackState("level_pack", COMPLETED, 0, 3, 3, 90));
        assertFalse(d.isShowing());
    }

    @Test
    public void statusBranches() {
        PlayAssetDeliveryManager.QueryAssetPack("level_pack");
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        listener.onStateUpdate(new AssetPackState("level_pack", PENDING, 0, 0, 1, 0));
        // PENDING opens no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        // CANCELED asks for a retry but keeps the pack path, while FAILED below clears it; neither
        // sends a Unity message.
        listener.onStateUpdate(new AssetPackState("level_pack", CANCELED, 0, 0, 1, 0));
        assertRetryDialog("The resource download was canceled.");
        assertNotNull(PlayAssetDeliveryManager.GetAssetPackPath("level_pack"));

        listener.onStateUpdate(new AssetPackState("level_pack", FAILED, -6, 0, 1, 0));
        assertRetryDialog("An error occurred while downloading the resources.");
        assertNull(PlayAssetDeliveryManager.GetAssetPackPath("level_pack"));
        assertEquals(1, UnityPlayer.messages.size());

        // Retry queries the pack again, which completes, sends a second OnAssetComplete and
        // restores the path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("OnAssetComplete", UnityPlayer.messages.get(1)[1]);
        assertNotNull(PlayAssetDeliveryManager.GetAssetPackPath("level_pack"));
    }
}
