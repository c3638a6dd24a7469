/*
 * Supplies localized text for the asset-pack dialogs. Each public accessor looks up one string
 * resource through GetValue, which resolves it against the application context of Unity's current
 * activity, so every call needs that activity to be set.
 */
package com.norrerio.playassetdelivery;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class LanguageManager
{
    public static String DownloadNextTime()
    {
        return GetValue(R.string.DownloadNextTime);
    }
    
    public static String Exit()
    {
        return GetValue(R.string.Exit);
    }
    
    public static String Canceled()
    {
        return GetValue(R.string.Canceled);
    }
    
    public static String Restart()
    {
        return GetValue(R.string.Restart);
    }
    
    public static String Later()
    {
        return GetValue(R.string.Later);
    }
    
    public static String OccurError()
    {
        return GetValue(R.string.OccurError);
    }
    
    public static String Tip()
    {
        return GetValue(R.string.Tip);
    }
    
    public static String ResourcesDownloading()
    {
        return GetValue(R.string.ResourceDownloading);
    }
    
    public static String ResourcesTransferring()
    {
        return "Transferring resource";
    }
    
    private static String GetValue(int id)
    {
        return GetContext().getResources().getString(id);
    }

    private static Context GetContext()
    {
        // Uses the activity's application context rather than the activity itself; a null
        // UnityPlayer.currentActivity makes this throw NullPointerException.
        return UnityPlayer.currentActivity.getApplicationContext();
    }
}
