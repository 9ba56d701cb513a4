/*
 * Starts a bare activity and hands it a lifecycle callback through a static slot: start fills the
 * slot and launches the activity, and onCreate takes and clears it, so each callback reaches one
 * instance.
 */
package com.taltevel.ads.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * An empty activity that a network can show its ad from; its lifecycle goes to the callback given
 * to start.
 */
public class AdSupporyActivity extends Activity {
    public interface LifecycleCallback {
        void onCreate(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onDestroy(Activity activity);
    }

    private static LifecycleCallback pending;
    private LifecycleCallback callback;

    public static void start(Context context, LifecycleCallback callback) {
        pending = callback;
        Intent intent = new Intent(context, AdSupporyActivity.class);
        // Needed because start may be given a non-activity context, from which Android will not
        // start an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = pending;
        pending = null;
        // An instance created with no callback waiting, such as one the system recreates, finishes
        // at once, and its later onDestroy skips the callback through the null check.
        if (callback == null) {
            finish();
            return;
        }
        callback.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback != null) {
            callback.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback != null) {
            callback.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.onDestroy(this);
        }
    }
}
