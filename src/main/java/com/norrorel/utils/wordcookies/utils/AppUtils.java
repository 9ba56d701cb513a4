/*
 * Static helpers for views and the device. They cover drop-in and drop-out slides along
 * translationY sized from the screen height, screen and navigation bar measurements, dp-to-pixel
 * conversion, view-tree callbacks and opening this app's store listing. animateDropIn defers its
 * start through onPreDraw until the view is about to draw. hasNavigationBar compares the default
 * display's app metrics with its real size.
 */
package com.norrorel.utils.wordcookies.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.norrorel.utils.wordcookies.App;

import java.util.Collections;
import java.util.Map;

public final class AppUtils {
  public long lastUpdate;
  public long startTime;
  public byte[] payload;
  public long lastAccess;
  public Map<String, String> extras = Collections.emptyMap();
  public String name;
  public long endTime;

  public static void animateDropIn(final View view) {
    onPreDraw(view, new Runnable() {
      @Override public final void run() {
        int screenHeight = getScreenHeight(App.getInstance());
        ObjectAnimator animator =
            ObjectAnimator.ofFloat(view, "translationY", (float) -(screenHeight / 2), 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.setInterpolator(new ElasticOutInterpolator());
        animatorSet.setDuration(800);
        animatorSet.start();
      }
    });
  }

  public static void animateDropOut(View view, AnimatorListenerAdapter listenerAdapter) {
    // Slides from the resting position down by a full screen height over 400 ms;
    // SwingInInterpolator first pulls back slightly, then accelerates.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0.0f,
        (float) getScreenHeight(App.getInstance()));
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animator);
    animatorSet.setInterpolator(new SwingInInterpolator());
    if (listenerAdapter != null) animatorSet.addListener(listenerAdapter);

    animatorSet.setDuration(400);
    animatorSet.start();
  }

  public static int[] getLocationInWindow(View view) {
    int[] location = new int[2];
    // The returned array holds x at index 0 and y at index 1, in window coordinates.
    view.getLocationInWindow(location);
    return location;
  }

  public static int getScreenWidth(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // getMetrics reports the area available to the app, which can leave out system decorations
    // such as a navigation bar.
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.widthPixels;
  }

  public static int getScreenHeight(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.heightPixels;
  }

  public static int getNavigationBarHeight(Context context) {
    int result = 0;
    int resourceId =
        context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    // getIdentifier returns 0 when the platform defines no such dimension, which selects the
    // fallback; the height is returned whether or not a bar is actually shown.
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    } else {
      // The fallback is 48 dp; at density 2.0 this is 96 px.
      result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f,
          context.getResources().getDisplayMetrics());
    }
    return result;
  }

  public static void onPreDraw(View v, Runnable action) {
    // A null view is ignored rather than throwing.
    if (v != null) {
      ViewTreeObserver.OnPreDrawListener preDrawListener =
          new OneShotPreDrawListener(v, action);
      v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
  }

  public static void onGlobalLayout(View v, Runnable action) {
    // Unlike onPreDraw there is no null check here, so v must not be null.
    v.getViewTreeObserver().addOnGlobalLayoutListener(new OneShotGlobalLayoutListener(v, action));
  }

  public static int dpToPx(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5,
    // which gives 5 px.
    int pixels = (int) (dp * density + 0.5f);
    return pixels;
  }

  public static void openStoreListing(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      // Looks up the Play Store app; a null intent means it is not installed, and the web listing
      // is used instead.
      Intent androidInt = packageManager.getLaunchIntentForPackage("com.android.vending");
      if (androidInt != null) {
        androidInt.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        androidInt.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the Context may not be an Activity.
        androidInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(androidInt);
      } else openWebStore(context, context.getPackageName());
    } catch (Exception e1) {
      // Any failure to launch the store app also falls back to the browser listing.
      openWebStore(context, context.getPackageName());
    }
  }

  private static void openWebStore(Context context, String appPackageName) {
    // An empty package name launches nothing.
    if (!TextUtils.isEmpty(appPackageName)) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  public static boolean hasNavigationBar(Activity activity) {

    int realWidth, appWidth;
    int realHeight, appHeight;
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics realSize = new DisplayMetrics();
    // Below API 17 realSize keeps its zeroed defaults, so both differences are negative and the
    // method returns false.
    if (Build.VERSION.SDK_INT >= 17) {
      display.getRealMetrics(realSize);
    }
    realHeight = realSize.heightPixels;
    realWidth = realSize.widthPixels;

    realSize = new DisplayMetrics();
    display.getMetrics(realSize);
    appHeight = realSize.heightPixels;
    appWidth = realSize.widthPixels;

    // Returns true when the real display is larger than the app area in either direction, for
    // example real 1080×1920 against app 1080×1794.
    return (realWidth - appWidth > 0 || realHeight - appHeight > 0);
  }
}
