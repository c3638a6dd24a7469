/*
 * Stand-in for Play Asset Delivery (not the service): the packs on offer are the sub-folders of the
 * folder that the system property assetpacks.dir names; fetch "downloads" one by copying it into
 * the app's files folder, reporting each state to the registered listeners on the main looper.
 */
package com.google.android.play.core.assetpacks;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.*;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {
    // The library's AssetPackErrorCode values.
    private static final int PACK_UNAVAILABLE = -2, INTERNAL_ERROR = -100;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** NOT_INSTALLED or COMPLETED for each pack on offer; a pack not on offer is left out. */
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            File source = source(name);
            if (!source.isDirectory()) continue;
            long size = size(source);
            boolean installed = installed(name).isDirectory();
            states.put(name, new AssetPackState(name, installed ? COMPLETED : NOT_INSTALLED, 0,
                    installed ? size : 0, size, installed ? 100 : 0));
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    public void fetch(List<String> packNames) {
        for (String name : packNames) {
            File source = source(name);
            if (!source.isDirectory()) {
                report(new AssetPackState(name, FAILED, PACK_UNAVAILABLE, 0, 0, 0));
                continue;
            }
            long size = size(source);
            report(new AssetPackState(name, PENDING, 0, 0, size, 0));
            report(new AssetPackState(name, DOWNLOADING, 0, size / 2, size, 0));
            report(new AssetPackState(name, DOWNLOADING, 0, size, size, 0));
            main.post(() -> {
                try {
                    copy(source, installed(name));
                } catch (IOException e) {
                    report(new AssetPackState(name, FAILED, INTERNAL_ERROR, size, size, 0));
                    return;
                }
                report(new AssetPackState(name, TRANSFERRING, 0, size, size, 100));
                report(new AssetPackState(name, COMPLETED, 0, size, size, 100));
            });
        }
    }

    /** The installed pack's location, or null when it is not installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File dir = installed(packName);
        return dir.isDirectory() ? new AssetPackLocation(new File(dir, "assets").getPath()) : null;
    }

    public void removePack(String packName) {
        delete(installed(packName));
    }

    /** There is no mobile network here to ask about, so the answer is always yes. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private void report(AssetPackState state) {
        main.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners) listener.onStateUpdate(state);
        });
    }

    private static File source(String name) {
        return new File(System.getProperty("assetpacks.dir"), name);
    }

    private File installed(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name);
    }

    private static long size(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        for (File child : file.listFiles()) size += size(child);
        return size;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isFile()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        to.mkdirs();
        for (File child : from.listFiles()) copy(child, new File(to, child.getName()));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
