/*
 * The example: Unity's part and no more. Under Robolectric it starts the app from the manifest and
 * the launcher activity, copies example/files/ into the app's files folder (as the game writes a
 * screenshot there), then makes each call of a calls file as Unity's scripts would, idling the main
 * looper after each, and prints what came back: UnitySendMessage (printed by the Unity stand-in),
 * return values, toasts, dialogs and started activities.
 *
 * Calls file: one call a line, tab-separated: class, static accessor or "-", method, arguments.
 * "@activity" is the current activity; "@files" stands for the app's files folder; "@Method" for the
 * text of the newest UnitySendMessage to Method (an id that Unity got back). Lines that are
 * empty or start with # are skipped. Run: mvn -q test -Dtest=UnityExample [-Dcalls=FILE]
 */
package com.norrerio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.norrerio.onesdk.OneSDKActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private Activity activity;
    private int toastsSeen;
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(OneSDKActivity.class).setup().get();
        installShareTarget();
        Path files = Paths.get("example/files");
        try (var list = Files.list(files)) {
            for (Path f : (Iterable<Path>) list::iterator) {
                Files.copy(f, new File(activity.getFilesDir(), f.getFileName().toString()).toPath());
            }
        }
        String callsFile = System.getProperty("calls", "example/calls.tsv");
        System.out.println("== app started: " + activity.getApplication().getClass().getName()
                + ", activity " + activity.getClass().getName() + "; calls from " + callsFile);
        report();
        for (String line : Files.readAllLines(Paths.get(callsFile))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.replace('\t', ' '));
            try {
                Object result = call(line.split("\t", -1));
                if (result != null) System.out.println("  returns " + result);
            } catch (InvocationTargetException e) {
                System.out.println("  error " + e.getCause());
            } catch (Exception e) {
                System.out.println("  error " + e);
            }
            idle();
            report();
        }
    }

    /** The device has one app installed that takes ACTION_SEND, as a phone would. */
    private void installShareTarget() {
        ComponentName target = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private Object call(String[] cols) throws Exception {
        Class<?> clazz = Class.forName(cols[0]);
        Object target = cols[1].equals("-") ? null : clazz.getMethod(cols[1]).invoke(null);
        Class<?> type = target == null ? clazz : target.getClass();
        String[] args = Arrays.copyOfRange(cols, 3, cols.length);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(cols[2]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], m.getParameterTypes()[i]);
                }
                return m.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + cols[2] + " with " + args.length + " arguments");
    }

    private Object convert(String arg, Class<?> type) {
        if (arg.equals("@activity")) return activity;
        arg = arg.replace("@files", activity.getFilesDir().getPath());
        if (arg.startsWith("@")) {
            for (String[] m : UnityPlayer.messages) if (("@" + m[1]).equals(arg)) arg = m[2];
        }
        if (type == int.class) return Integer.parseInt(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        return arg;
    }

    /** Runs what the call posted, including short delays such as progress steps. */
    private void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.idleFor(java.time.Duration.ofSeconds(1));
    }

    private void report() {
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            String text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text");
            System.out.println("  toast \"" + text.replace("\n", "\\n") + "\"");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            StringBuilder text = new StringBuilder("  dialog title \"" + shadowOf(dialog).getTitle() + "\"");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                text.append(" message \"").append(shadowOf(alert).getMessage()).append("\"");
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getText().length() > 0) {
                        text.append(" button \"").append(button.getText()).append("\"");
                    }
                }
            }
            System.out.println(text);
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + describe(started));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key.replace("android.intent.extra.", "")).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) text.append(" grant=read");
        return text.toString();
    }
}
