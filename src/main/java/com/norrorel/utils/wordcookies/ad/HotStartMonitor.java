/*
 * Watches activity resumes, activity pauses and screen unlocks, and calls AdManager.showAd for
 * page 2 after a return from background and for page 3 after an unlock. When resumedCount drops to
 * zero, a check runs 2000 ms later on the main looper and marks a hot start pending if nothing has
 * resumed meanwhile; the next resume then shows page 2. Shared state is touched only on the main
 * thread, because the lifecycle callbacks, the handler and a receiver registered without a handler
 * all run there.
 */
package com.norrorel.utils.wordcookies.ad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public final class HotStartMonitor {

	public static HotStartMonitor instance = new HotStartMonitor();
	
	private int resumedCount;
	private boolean hotStartPending = false;
	private long lastUnlockTime = 0;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable backgroundRunnable = new Runnable() {
		@Override
		public void run() {
			if (resumedCount == 0) {
				hotStartPending = true;
			}
		}
	};

	/**
	 * Each call registers another callback set and another receiver, so resumedCount would move
	 * twice per event.
	 */
	public void registerCallbacks(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
                long currentTime = SystemClock.elapsedRealtime();
				Log.d("hotstart", "onActivityResumed:"
                        + activity.getLocalClassName() + " currentTime:" + currentTime);
				resumedCount++;
				if (hotStartPending) {
					AdManager.showAd(activity, 2);
					hotStartPending = false;
					// Clearing the unlock time here keeps the check below from also showing page 3
					// on the same resume.
					lastUnlockTime = 0;
					Log.d("hotstart", "Hot Start.");
				}
                // Covers an unlock that happened while in background: an unlock at 10000 ms and a
                // resume at 11500 ms give 1500 < 2000, so page 3 shows.
                if (currentTime - lastUnlockTime < 2000) {
                    AdManager.showAd(activity, 3);
                    Log.d("hotstart", "Unlock.");
                }
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				Log.d("hotstart", "onActivityPaused:"
                        + activity.getLocalClassName());
				resumedCount--;
				if (resumedCount == 0) {
					// Removing first leaves a single pending check. If another activity resumes
					// within 2000 ms, the check sees resumedCount above zero and does nothing.
					handler.removeCallbacks(backgroundRunnable);
					handler.postDelayed(backgroundRunnable, 2000);
				}
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});
		
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lastUnlockTime = SystemClock.elapsedRealtime();
				Log.d("hotstart", "onReceive:ACTION_USER_PRESENT: " + lastUnlockTime);
				if (resumedCount > 0) {
					Log.d("hotstart", "Unlock.");
					AdManager.showAd(context, 3);
					lastUnlockTime = 0;
					hotStartPending = false;
				}
			}
		}, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}
}
