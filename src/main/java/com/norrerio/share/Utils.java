/*
 * Opens the system share chooser from an activity, for plain text directly or for an image file on
 * the UI thread. For an image, it checks that the path is a readable regular file and turns it
 * into a content URI through the package's FileProvider authority. It then attaches the subject,
 * text and a read grant, and grants read access explicitly to each activity matching the intent
 * before showing the chooser. Each failing step logs, shows a short toast and stops.
 */
package com.norrerio.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class Utils {
    public static final String TAG = "VolvShare";

    /**
     * Unlike shareImgTo, this starts the chooser on the calling thread and performs no file or
     * resolve checks.
     */
    public static void shareTextTo(Activity activity, String text, String title) {
        Log.d("TAG", "shareTextTo: " + text);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareImgTo(Activity activity, String imgPath, String subject, String text, String title) {
        Log.d(TAG, "shareImgTo: " + imgPath);

        activity.runOnUiThread(() -> {
            File imgFile = new File(imgPath);
            if (!imgFile.exists() || !imgFile.isFile() || !imgFile.canRead()) {
                Log.e(TAG, "文件不存在、不是文件或不可读: " + imgPath);
                Toast.makeText(activity, "无法共享：文件不可用", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri fileUri;
            try {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for this authority. The authority is the package name plus a
                // fixed suffix, for example com.example.app.volv.share.fileprovider.
                fileUri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".volv.share.fileprovider",
                        imgFile
                );
                Log.d(TAG, "生成 URI: " + fileUri.toString());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "无法生成 FileProvider URI: " + e.getMessage());
                Toast.makeText(activity, "无法生成文件 URI", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);

            // 设置权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The URI is carried in ClipData as well as EXTRA_STREAM, because the read-permission
            // flag applies to the intent's data and clip data.
            intent.setClipData(ClipData.newUri(activity.getContentResolver(), "Image", fileUri));

            // 授予权限给所有响应的应用
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Explicit read-only grants cover receivers that ignore the intent flags; these grants
            // are never revoked here.
            if (resInfoList.isEmpty()) {
                Log.w(TAG, "没有找到可处理的应用");
            } else {
                // Grants go only to activities returned by the MATCH_DEFAULT_ONLY query above. A
                // receiver outside that list relies on the intent flag alone.
                for (ResolveInfo info : resInfoList) {
                    String packageName = info.activityInfo.packageName;
                    activity.grantUriPermission(
                            packageName,
                            fileUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    Log.d(TAG, "授予权限给: " + packageName);
                }
            }

            Intent chooser = Intent.createChooser(intent, title);

            // 确保有应用可以处理
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    activity.startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "无法启动分享活动: " + e.getMessage());
                    Toast.makeText(activity, "没有应用可以处理分享", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e(TAG, "没有应用可以处理 ACTION_SEND");
                Toast.makeText(activity, "没有应用可以处理分享", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
