/*
 * Checks the sharing helpers: text sharing wraps an ACTION_SEND intent in a chooser, image sharing
 * turns a file into a FileProvider content URI with a read-only grant, and each image failure
 * shows a toast instead of starting anything. setUp clears the FileProvider root cache by
 * reflection before starting the activity; installReceiver registers a share target so the send
 * intent can resolve, and sharedIntent unwraps the send intent from the chooser.
 */
package com.norrerio.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.norrerio.onesdk.OneSDKActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each Robolectric test gets new app folders, but the library caches each authority's
        // roots for the life of the process.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(OneSDKActivity.class).setup().get();
    }

    private void installReceiver() throws Exception {
        // A share target whose ACTION_SEND filter accepts any type; without it nothing resolves
        // the image intent, which the last failure case relies on.
        ComponentName receiver = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(receiver, filter);
    }

    private Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextOpensChooser() {
        Utils.shareTextTo(activity, "my score: 42", "Share with");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("my score: 42", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageGivesProviderUri() throws Exception {
        installReceiver();
        File img = new File(activity.getFilesDir(), "shot.png");
        Files.write(img.toPath(), new byte[]{1, 2, 3});

        Utils.shareImgTo(activity, img.getPath(), "subject", "look", "Share with");
        // Image sharing finishes through the main looper, so the chooser is started only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = sharedIntent();
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file in the app's files dir maps to the provider's files root, and the same URI is
        // also set as ClipData.
        assertEquals("content://com.oneworld.ef5.x.volv.share.fileprovider/files/shot.png", uri.toString());
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(0, send.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertEquals("image/*", send.getType());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareImageFailuresShowToasts() throws Exception {
        // A missing file ends in a toast before any URI is built.
        Utils.shareImgTo(activity, new File(activity.getFilesDir(), "missing.png").getPath(), "s", "t", "title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法共享：文件不可用", ShadowToast.getTextOfLatestToast());

        // The external files dir is not among the provider's roots, so no URI can be made for this
        // file.
        File outside = new File(activity.getExternalFilesDir(null), "shot.png");
        Files.write(outside.toPath(), new byte[]{1});
        Utils.shareImgTo(activity, outside.getPath(), "s", "t", "title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法生成文件 URI", ShadowToast.getTextOfLatestToast());

        // The cache dir does yield a URI, but with no receiver installed nothing can handle the
        // send, so a toast is shown and no activity is started.
        File inCache = new File(activity.getCacheDir(), "shot.png");
        Files.write(inCache.toPath(), new byte[]{1});
        Utils.shareImgTo(activity, inCache.getPath(), "s", "t", "title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有应用可以处理分享", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
