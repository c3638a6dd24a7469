/*
 * Drives Play Asset Delivery for a Unity game and reports the results back to Unity. Init stores
 * the receiving Unity object name, obtains the AssetPackManager and registers a state listener.
 * Both QueryAssetPack results and later listener updates go into DealAssetStatus. It fetches
 * missing packs, shows progress or cellular-confirmation dialogs, and offers retry or exit on
 * cancel or failure. On completion it sends the serialized pack state to Unity. All state is
 * static and shared, so Init must run before any other call, and Release undoes the listener
 * registration.
 */
package com.norrerio.playassetdelivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAssetDeliveryManager
{
    /**
     * Created in Init; every other method dereferences it, so they throw NullPointerException if
     * Init has not run.
     */
    private static AssetPackManager _assetPackManager;
    /**
     * Created lazily by ShowProgressDialog and reused for both download and transfer progress.
     */
    private static ProgressDialog _progressDialog;
    /**
     * Name of the Unity GameObject that receives both the OnAssetComplete and the AssetError
     * messages through UnitySendMessage.
     */
    private static String _unityManagerName;
    private static final String _assetPackQueryCallback = "OnAssetComplete";
    private static final String _assetError = "AssetError";
    /**
     * Set after the first cellular-data confirmation request and never cleared in this class, so
     * that prompt is requested at most once per process.
     */
    private static boolean _waitForWifiConfirmShown = false;
    
    public static void Init(String unityManagerName)
    {
        _unityManagerName = unityManagerName;
        
        _assetPackManager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);
        // Later state changes reported by the manager reach DealAssetStatus through this listener;
        // Release removes the registration.
        _assetPackManager.registerListener(_assetPackStateUpdateListener);
        
        Log.d("Unity", "PlayAssetManager Init Complete");
    }

    /**
     * Asks once for the current state of one pack. The result takes the same DealAssetStatus path
     * as listener updates, so a pack that is not installed triggers a fetch and a completed one
     * notifies Unity.
     */
    public static void QueryAssetPack(final String assetPackName)
    {
        Log.d("Unity", "Call getPackStates " + assetPackName);
        
        // 主动查询资源包当前状态
        Task<AssetPackStates> task = _assetPackManager.getPackStates(Collections.singletonList(assetPackName));
        task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>()
        {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try
                {
                    // If the pack name is absent from the result, get returns null and
                    // DealAssetStatus throws, which lands in the catch below like any other query
                    // failure.
                    Map<String, AssetPackState> assetPacks = task.getResult().packStates();
                    DealAssetStatus(assetPacks.get(assetPackName));
                }
                catch (Exception e)
                {
                    Log.e("Unity", e.getMessage());
                    // A failed query removes the pack, shows the retry dialog and reports error
                    // code 5 to Unity.
                    DownloadingFailed(assetPackName);
                    AssetError(5, "QueryAssetPackError");
                }
            }
        });  
    }

    private static AssetPackStateUpdateListener _assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState state)
        {
            DealAssetStatus(state);
        }
    };
    
    /**
     * Maps each AssetPackStatus to one action. It runs for every listener update, so the
     * DOWNLOADING and TRANSFERRING cases fire repeatedly and reuse the same progress dialog.
     */
    private static void DealAssetStatus(AssetPackState state)
    {
        Log.d("Unity", state.name() + " state.Status: " + state.status());
        switch (state.status())
        {
            case AssetPackStatus.COMPLETED:
                {
                    Log.d("Unity", "完成, 通知Unity端开始资源加载");
                    CloseProgressDialog();
                    OnAssetComplete(state);
                }
                break;
            case AssetPackStatus.DOWNLOADING:
                {
                    int progress = GetDownloadProgress(state);
                    Log.d("Unity", "下载进度 " + progress);
                    
                    ShowProgressDialog(progress, LanguageManager.ResourcesDownloading());
                }
                break;
            case AssetPackStatus.TRANSFERRING:
                {
                    Log.d("Unity", "转化进度 " + state.transferProgressPercentage());
                    ShowProgressDialog(state.transferProgressPercentage(), LanguageManager.ResourcesTransferring());
                }
                break;
            case AssetPackStatus.WAITING_FOR_WIFI:
                {
                    Log.d("Unity", "需要Wifi下载确认");
                    ShowWifiConfirm();
                }
                break;
            case AssetPackStatus.NOT_INSTALLED:
                {
                    Log.d("Unity", "尚未安装，请求下载资源");
                    // Only requests the download; the PENDING, DOWNLOADING and COMPLETED states
                    // that follow arrive through the listener.
                    FetchAssetPack(state.name());
                }
                break;
            case AssetPackStatus.CANCELED:
                CancelDownloading(state.name());
                break;
            case AssetPackStatus.FAILED:
                DownloadingFailed(state.name());
                break;
            // No dialog yet; the progress dialog first appears on a DOWNLOADING update.
            case AssetPackStatus.PENDING:
                Log.d("Unity", "Pending");
                break;
            // Any status not listed above is treated as a failure. The pack is removed, a retry
            // dialog is shown and the error code is forwarded to Unity with the text
            // DealAssetStatusError.
            default:
                Log.d("Unity", "错误码: " +  state.errorCode());
                DownloadingFailed(state.name());
                AssetError(state.errorCode(), "DealAssetStatusError");
        }
    }

    /**
     * Acceptance of the cellular prompt only logs here. Refusal opens a dialog whose single button
     * ends the process.
     */
    private static void ShowWifiConfirm()
    {
        if(!_waitForWifiConfirmShown)
        {
            Log.d("Unity", "等待WiFi确认");
            Task<Integer> wifiConfirmation =
                    _assetPackManager.showCellularDataConfirmation(UnityPlayer.currentActivity);
            wifiConfirmation.addOnSuccessListener(new OnSuccessListener<Integer>()
            {
                @Override
                public void onSuccess(Integer resultCode) {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        Log.d("Unity", "同意了");
                    } else if (resultCode == Activity.RESULT_CANCELED)
                    {
                        Log.d("Unity", "拒绝了");
                        ShowRelaunchDialog(LanguageManager.DownloadNextTime(), LanguageManager.Exit());
                    }
                }
            });
            
            // Set right after the request, before the user answers, so WAITING_FOR_WIFI updates
            // arriving meanwhile do not request a second prompt.
            _waitForWifiConfirmShown = true;
        }
    }

    private static void CancelDownloading(String name)
    {
        ShowRedownloadDialog(name, LanguageManager.Canceled(),
                LanguageManager.Restart(), LanguageManager.Later());
    }

    /**
     * Removes the pack before offering the retry dialog, so Restart fetches it again from the
     * start.
     */
    private static void DownloadingFailed(String assetPackName)
    {
        _assetPackManager.removePack(assetPackName);
        ShowRedownloadDialog(assetPackName, LanguageManager.OccurError(),
                LanguageManager.Restart(), LanguageManager.Later());
    }
    
    /**
     * The dialog cannot be cancelled; its one button calls killProcess on the current process.
     */
    private static void ShowRelaunchDialog(String message, String btnLabel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(LanguageManager.Tip());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }
    
    /**
     * The dialog cannot be cancelled. The positive button fetches assetName again and the negative
     * button kills the process, so the user must either retry or leave the app.
     */
    private static void ShowRedownloadDialog(final String assetName,
            String message, String restartLabel, String cancelLabel)
    {
        CloseProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(LanguageManager.Tip());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(restartLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FetchAssetPack(assetName);
            }
        });
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }
    
    private static int GetDownloadProgress(AssetPackState state)
    {
        long totalBytes = state.totalBytesToDownload();
        long downloadedBytes = state.bytesDownloaded();
        // Float math avoids integer truncation: 512 of 2048 bytes gives 51200/2048 = 25.0, which
        // rounds to 25. With both counts 0 the division gives NaN, which rounds to 0, and the
        // check below then sets 100.
        int progress = Math.round(downloadedBytes * 100.0F / totalBytes);
        // Forcing exactly 100 when the counts match ensures that ShowProgressDialog's progress ==
        // 100 close condition is met.
        if (downloadedBytes == totalBytes)
        {
            progress = 100;
        }
        return progress;
    }
    
    private static void FetchAssetPack(String assetPackName)
    {
        Log.d("Unity","Start Fetch " + assetPackName);
        _assetPackManager.fetch(Collections.singletonList(assetPackName));
    }

    /**
     * Returns the pack's assets folder path, or null when getPackLocation has no location for it;
     * callers must handle the null.
     */
    public static String GetAssetPackPath(String assetPackName)
    {
        Log.d("Unity", "获取" + assetPackName + "的绝对路径");
        AssetPackLocation location = _assetPackManager.getPackLocation(assetPackName);
        if (location == null) 
        {
            Log.e("Unity", assetPackName + "不存在");
            return null;
        }

        return location.assetsPath();
    }

    private static void OnAssetComplete(AssetPackState state)
    {
        //{ "name":\"***\", "status":***, "etc":*** }
        try
        {
            String assetPackStateInfo = SerializeAssetPackState(state);
            // Unity receives the JSON from SerializeAssetPackState on its OnAssetComplete method.
            UnityPlayer.UnitySendMessage(_unityManagerName, _assetPackQueryCallback, assetPackStateInfo);
        }
        catch (JSONException e)
        {
            // If serialization fails, the stack trace is only printed, and Unity gets no
            // completion message for this pack.
            e.printStackTrace();
        }
    }
    
    /**
     * Flattens the AssetPackState getters into one JSON object, with the numeric fields kept as
     * JSON numbers.
     */
    public static String SerializeAssetPackState(AssetPackState state) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("name", state.name());
        json.put("status", state.status());
        json.put("errorCode", state.errorCode());
        json.put("bytesDownloaded", state.bytesDownloaded());
        json.put("totalBytesToDownload", state.totalBytesToDownload());
        json.put("transferProgressPercentage", state.transferProgressPercentage());
        return json.toString();
    }

    private static void InitProgressDialog()
    {
        Log.d("Unity", "InitProgressDialog");
        _progressDialog = new ProgressDialog(UnityPlayer.currentActivity);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _progressDialog.setTitle(LanguageManager.Tip());
        // A maximum of 100 matches the percentages from GetDownloadProgress and
        // transferProgressPercentage.
        _progressDialog.setMax(100);
        _progressDialog.setCancelable(false);
    }

    /**
     * Runs on every progress update. The dialog is built once, shown whenever it is not visible,
     * and closed when progress reaches 100.
     */
    private static void ShowProgressDialog(int progress, String message)
    {
        Log.d("Unity", "ShowProgressDialog");
        if(_progressDialog == null)
        {
            InitProgressDialog();
        }
        // The message is applied on every update, so a phase that follows without closing the
        // dialog (transfer after download) shows its own text.
        _progressDialog.setMessage(message);
        if(!_progressDialog.isShowing())
        {
            _progressDialog.show();
        }

        _progressDialog.setProgress(progress);
        Log.d("Unity", "展示进度 " + progress);
        // At 100 the dialog is dismissed but the field still holds it. A later phase, such as
        // transfer after download, shows the same instance again with its own message.
        if (progress == 100)
        {
            Log.d("Unity", message + "已达100%, 关闭");
            _progressDialog.hide();
            _progressDialog.dismiss();
        }
    }
    
    /**
     * Closes a progress dialog left open when a pack ends before its progress reached 100.
     */
    private static void CloseProgressDialog()
    {
        if (_progressDialog != null && _progressDialog.isShowing())
        {
            _progressDialog.dismiss();
        }
    }

    private static void AssetError(int errorCode, String msg)
    {
        // Sends code and text joined by a colon, for example 5 and QueryAssetPackError become
        // "5:QueryAssetPackError".
        UnityPlayer.UnitySendMessage(_unityManagerName, _assetError, "" + errorCode + ":" + msg);
    }
    
    public static void Release()
    {
        // Does nothing if Init never ran, because the manager is still null then; the dialog and
        // other fields are left as they are.
        if(_assetPackManager != null) _assetPackManager.unregisterListener(_assetPackStateUpdateListener);
    }
}
