package com.norrorel.utils.wordcookies;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inspector.WindowInspector;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's part under Robolectric: starts the launcher activity, follows each activity the game
 * starts or finishes (with the intent flags it uses), shows the windows (dialogs, popup windows)
 * over them, passes the main looper's time as real time while drawing a frame each 16 ms, and
 * taps, drags, presses back and home, and unlocks.
 */
public final class Phone {
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
        boolean resumed;
        boolean stopped;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final DisplayMetrics metrics = app.getResources().getDisplayMetrics();
    private final List<Screen> stack = new ArrayList<>();
    private final Canvas frame = new Canvas(Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));

    public Phone() {
        // Robolectric's media player needs to be told each sound's length; any sound lasts 10 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Google Play's billing service, which the billing library binds to.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
        // A phone that has been on for an hour (a clock near 0 looks like a fresh unlock), whose
        // frames come each 16 ms of that clock instead of moving it on.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Mounted storage with the pictures folder inside it, and an app that takes shared pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat).nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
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

    /** Passes ms of the main looper's time and as much real time, drawing the screen each frame. */
    public void pass(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            frame(Math.max(0, Math.min(16, end - SystemClock.uptimeMillis())));
        } while (follow() || SystemClock.uptimeMillis() < end);
    }

    private void frame(long ms) {
        long real = System.nanoTime();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        draw(frame);
        long left = ms - (System.nanoTime() - real) / 1000000;
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The Home key: what is shown stops, ms pass, then the launcher icon brings the game back. */
    public void home(long ms) {
        List<View> shown = windows();
        for (int i = stack.size() - 1; i >= 0 && shown.contains(decor(stack.get(i))); i--) {
            stop(stack.get(i));
        }
        pass(ms);
        if (stack.isEmpty()) {
            launch(0);
            return;
        }
        for (Screen screen : stack) {
            if (shown.contains(decor(screen))) {
                resume(screen, screen == stack.get(stack.size() - 1));
            }
        }
    }

    /** The screen-unlock broadcast. */
    public void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    }

    /** Taps the middle of the view with that id name ("name" of the game, "android:name" of the framework). */
    public void tap(String idName) {
        String[] name = idName.split(":");
        int id = app.getResources().getIdentifier(name[name.length - 1], "id", name.length > 1 ? name[0] : app.getPackageName());
        View window = front();
        View view = window == null || id == 0 ? null : window.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " in the window in front");
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect frame = frame(window);
        drag(new float[]{frame.left + at[0] + view.getWidth() / 2f, frame.top + at[1] + view.getHeight() / 2f});
    }

    /** One finger: down at the first point, moves through the others, up at the last. */
    public void drag(float[] points) {
        View window = front();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(window, down, action, points[i], points[i + 1]);
        }
        touch(window, down, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    private void touch(View window, long down, int action, float x, float y) {
        Rect frame = frame(window);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - frame.left, y - frame.top, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        frame(16);
    }

    /** The Back key, to the window in front. */
    public void back() {
        View window = front();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The front activity's name, and what window shows over it. */
    public String name() {
        View window = front();
        if (top() == null) {
            return null;
        }
        String name = top().getClass().getSimpleName();
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? name
                : name + (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? " + popup window" : " + dialog");
    }

    /** The screen as shown. */
    public Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    // Draws each window shown, from the back, each window over an activity with its own dim.
    private void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (params != null && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            // View animations move by the window's drawing time, which is this frame's.
            Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            Rect frame = frame(window);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    private View front() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    // The windows shown, the one in front last: the front activity over those it lets show through,
    // each followed by the dialogs and popup windows shown over it; windows of no activity on top.
    private List<View> windows() {
        List<View> all = WindowInspector.getGlobalWindowViews();
        List<View> windows = new ArrayList<>();
        int first = stack.size() - 1;
        while (first > 0 && translucent(stack.get(first).controller.get())) {
            first--;
        }
        for (int i = Math.max(first, 0); i < stack.size(); i++) {
            Screen screen = stack.get(i);
            if (!screen.stopped) {
                windows.add(decor(screen));
                over(all, screen.controller.get(), windows);
            }
        }
        over(all, app, windows);
        return windows;
    }

    private static void over(List<View> all, Context owner, List<View> windows) {
        for (View window : all) {
            Context context = window.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((context == owner || !(context instanceof Activity) && !(owner instanceof Activity))
                    && params.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && window.getVisibility() == View.VISIBLE) {
                windows.add(window);
            }
        }
    }

    private View decor(Screen screen) {
        View decor = screen.controller.get().getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        return decor;
    }

    // Where the window lies on the screen, placed by its gravity as the window manager does.
    private Rect frame(View window) {
        Rect frame = new Rect();
        ViewGroup.LayoutParams params = window.getLayoutParams();
        int gravity = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).gravity : 0;
        Gravity.apply(gravity == 0 ? Gravity.CENTER : gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), frame);
        return frame;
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
        Screen front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                end(stack.get(i));
                changed = true;
            }
        }
        if (changed && !stack.isEmpty() && !stack.contains(front)) {
            resume(stack.get(stack.size() - 1), true);
        }
        return changed;
    }

    private boolean start(Intent intent, int requestCode, Activity caller) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("outside the game: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            return false;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // CLEAR_TOP: an open activity of that class ends with all above it, and a new one starts in
        // its place. (NEW_TASK starts it in the game's own task, the only one.)
        for (int i = stack.size() - 1; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0; i--) {
            if (stack.get(i).controller.get().getClass() == type) {
                while (stack.size() > i) {
                    stack.get(stack.size() - 1).controller.get().finish();
                    end(stack.get(stack.size() - 1));
                }
                break;
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screen.resumed = true;
        screen.caller = caller;
        screen.requestCode = requestCode;
        stack.add(screen);
        if (below != null && !translucent(screen.controller.get())) {
            stop(below);
        }
        return true;
    }

    private void stop(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        if (!screen.stopped) {
            screen.controller.stop();
            screen.stopped = true;
        }
    }

    private void resume(Screen screen, boolean front) {
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (front && !screen.resumed) {
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    private void end(Screen screen) {
        stop(screen);
        screen.controller.destroy();
        stack.remove(screen);
        Activity activity = screen.controller.get();
        if (screen.requestCode >= 0 && screen.caller != null) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    private static boolean translucent(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }
}
