package com.norrorel.utils.wordcookies.share.intent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Builds the task that sends the share image and texts to one chosen app.
 */
public final class ShareTaskFactory {

    public static ShareTask create(Activity activity, ResolveInfo resolveInfo, String imagePath, String title, String text, String website) {
        IntentShareTask task = new IntentShareTask();
        task.activity = activity;
        task.imagePath = imagePath;
        task.title = title;
        task.text = text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + website);
        if (imagePath != null) {
            // The image lives in the public pictures folder; a content uri lets the target read it.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", new File(imagePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        task.intent = intent;
        return task;
    }
}
