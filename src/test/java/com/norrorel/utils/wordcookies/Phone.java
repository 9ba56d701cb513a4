package com.norrorel.utils.wordcookies;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's part under Robolectric: starts the launcher activity, follows each activity the game
 * starts or finishes, passes the main looper's time, and taps, drags and presses back.
 */
public final class Phone {
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        boolean stopped;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();

    public Phone() {
        // Robolectric's media player needs to be told each sound's length; any sound lasts 10 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Google Play's billing service, which the billing library binds to.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
    }

    /** Starts the activity the manifest names as launcher and lets ms pass. */
    public Activity launch(long ms) {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
        pass(ms);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The open activities, the one in front last. */
    public List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        for (Screen screen : stack) {
            activities.add(screen.controller.get());
        }
        return activities;
    }

    /** Runs the main looper for ms of its time, following activities as they start and finish. */
    public void pass(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(16, end - SystemClock.uptimeMillis()))));
        } while (follow() || SystemClock.uptimeMillis() < end);
    }

    public void tap(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = top() == null || id == 0 ? null : top().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the screen in front");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        drag(new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f});
    }

    /** One finger: down at the first point, moves through the others, up at the last. */
    public void drag(float[] points) {
        Activity activity = top();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(activity, down, action, points[i], points[i + 1]);
        }
        touch(activity, down, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    private void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    public void back() {
        top().onBackPressed();
    }

    /** The screen as shown: the front activity over those it lets show through. */
    public Bitmap screen() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int first = stack.size() - 1;
        while (first > 0 && translucent(stack.get(first).controller.get())) {
            first--;
        }
        for (int i = Math.max(first, 0); i < stack.size(); i++) {
            View root = stack.get(i).controller.get().getWindow().getDecorView();
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            }
            root.draw(canvas);
        }
        return bitmap;
    }

    // Starts what the game asked for since the last look, then ends the activities that finished.
    private boolean follow() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(next);
        }
        Collections.reverse(started);
        boolean changed = false;
        for (ShadowActivity.IntentForResult next : started) {
            changed |= start(next.intent, next.requestCode, top());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                end(screen, i == stack.size() - 1);
                changed = true;
            }
        }
        return changed;
    }

    private boolean start(Intent intent, int requestCode, Activity caller) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("outside the game: " + intent);
            return false;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screen.caller = caller;
        screen.requestCode = requestCode;
        stack.add(screen);
        if (below != null && !translucent(screen.controller.get())) {
            below.controller.stop();
            below.stopped = true;
        }
        return true;
    }

    private void end(Screen screen, boolean front) {
        if (front) {
            screen.controller.pause();
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
        stack.remove(screen);
        Activity activity = screen.controller.get();
        if (screen.requestCode >= 0 && screen.caller != null) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (front && !stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            top.controller.resume();
        }
    }

    private static boolean translucent(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }
}
