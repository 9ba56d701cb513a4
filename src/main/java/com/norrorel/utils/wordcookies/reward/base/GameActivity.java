/*
 * Base activity that swaps the usual window transitions for a ripple animation and keeps
 * background music going from screen to screen. On creation it goes full-screen and moves the
 * content view into a new FrameLayout with a RippleView layered over it. When the enter effect is
 * on, it ripples in over a bitmap of the previous screen. That bitmap is a static field filled by
 * startActivity, so it passes from the launching activity to the next one, and the music id
 * travels with it in the "extra_bgm" extra. The rippling flag marks a running animation, and
 * finish plays the exit ripple before the activity really closes.
 */
package com.norrorel.utils.wordcookies.reward.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.ui.RippleView;
import com.norrorel.utils.wordcookies.utils.AppUtils;

public abstract class GameActivity extends LBEActivity {
    /**
     * Shared by every instance: written by the launching activity in startActivity and read by the
     * next one in onCreate.
     */
    private static Bitmap snapshotBitmap;
    private boolean enterAnimation;
    private boolean exitAnimation;
    private FrameLayout rootLayout;
    View contentView;
    RippleView rippleView;
    /**
     * True while an enter or exit ripple runs; finish ignores calls made during that time.
     */
    boolean rippling;
    private boolean transitionOverridden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        contentView = findViewById(android.R.id.content);
        // Layouts set later by subclasses still go into contentView, which from here on sits
        // inside rootLayout.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.removeView(contentView);

        rootLayout = new FrameLayout(contentView.getContext());
        rootLayout.addView(contentView);

        rippleView = new RippleView(this);
        rippleView.setVisibility(View.INVISIBLE);
        // Added after contentView, so the ripple is drawn above the screen content.
        rootLayout.addView(rippleView);

        parent.addView(rootLayout);

        // An earlier call to overridePendingTransition has already set the flags, and they are
        // then kept instead of these defaults.
        if (!transitionOverridden) {
            // Non-zero values enable the ripple enter and exit transitions.
            overridePendingTransition(1, 1);
        }

        if (enterAnimation) {
            rippling = true;
            // The ripple starts at the larger screen side, e.g. 1920 on a 1080 x 1920 screen.
            final int maxRadius = Math.max(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
            rippleView.setRadius(maxRadius);
            rippleView.setVisibility(View.VISIBLE);
            if (snapshotBitmap != null) {
                rippleView.setBackgroundDrawable(new BitmapDrawable(snapshotBitmap));
            }

            rippleView.scaleToMin(new RippleView.RippleCallback() {
                @Override
                public void onRippleFullEnd() {
                    // Clearing the background means the second phase runs without the previous
                    // screen's image.
                    rippleView.setBackgroundDrawable(null);
                    rippleView.scaleToMax(new RippleView.RippleCallback() {
                        @Override
                        public void onRippleFullEnd() {
                            rippleView.setVisibility(View.INVISIBLE);
                            // Clearing the flag here lets a later finish start its exit ripple.
                            rippling = false;
                        }
                    });
                }
            });
        }

        SoundManager.getInstance().playMusic(App.getInstance(), getBgmId());
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Marks the flags as set so onCreate does not replace them with its defaults.
        transitionOverridden = true;
        // The system animation is always turned off; the arguments only decide which ripple
        // effects play.
        super.overridePendingTransition(0, 0);
        this.enterAnimation = (enterAnim != 0);
        this.exitAnimation = (exitAnim != 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance().resumeMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseMusic();
    }

    protected int getBgmId() {
        // Without the extra this is -1; subclasses can override it to pick their own track.
        return getIntent().getIntExtra("extra_bgm", -1);
    }

    @Override
    public void startActivity(Intent intent) {
        // Snapshot the current screen so the next activity can ripple in from it.
        // The old cache setting is saved so it can be restored once the snapshot is taken.
        boolean cacheEnabled = contentView.isDrawingCacheEnabled();
        contentView.setDrawingCacheEnabled(true);
        contentView.buildDrawingCache();
        // A screen not laid out yet has no cache, and the next one enters without a snapshot.
        snapshotBitmap = contentView.getDrawingCache() == null ? null : Bitmap.createBitmap(contentView.getDrawingCache());
        contentView.setDrawingCacheEnabled(cacheEnabled);

        // Forwards this screen's music id so the next activity plays the same track.
        intent.putExtra("extra_bgm", getBgmId());
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        if (exitAnimation) {
            // A finish that arrives while a ripple runs is dropped, not queued.
            if (!rippling) {
                rippling = true;
                int maxRadius = Math.max(AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
                rippleView.setRadius(maxRadius);
                rippleView.setVisibility(View.VISIBLE);
                rippleView.scaleToMin(new RippleView.RippleCallback() {
                    @Override
                    public void onRippleFullEnd() {
                        // Content is hidden after the first phase, before the second one starts.
                        contentView.setVisibility(View.INVISIBLE);
                        rippleView.scaleToMax(new RippleView.RippleCallback() {
                            @Override
                            public void onRippleFullEnd() {
                                rippling = false;
                                // Calls the base finish directly, because calling finish here
                                // would start another exit ripple while exitAnimation is still
                                // set.
                                GameActivity.this.finishImmediately();
                            }
                        });
                    }
                });
            }
        } else {
            super.finish();
        }
    }

    /**
     * Closes without the exit ripple; final, so subclasses cannot send it back through their own
     * finish.
     */
    public final void finishImmediately() {
        super.finish();
    }
}
