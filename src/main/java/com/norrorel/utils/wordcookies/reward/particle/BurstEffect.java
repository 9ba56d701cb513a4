/*
 * Plays a particle burst over the activity: each emit builds a list of Particles, sets where each
 * starts, how fast it moves and, when enabled, its turn and scale, then play adds a transparent
 * full-size View to the content view that draws them. A single ValueAnimator running for
 * timeToLive drives every frame. Each frame moves every particle from its start point by its speed
 * times the interpolated time, applies the fade when enabled, and redraws the layer. The layer is
 * removed when the animator ends. The speed range, rotation and scaling are read while emit builds
 * particles, the interpolator and looping when play starts, and fadeOut on every frame, so
 * enabling the fade also affects a burst already running.
 */
package com.norrorel.utils.wordcookies.reward.particle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.norrorel.utils.wordcookies.reward.particle.initializer.ParticleInitializer;
import com.norrorel.utils.wordcookies.reward.particle.initializer.ParticleRandomAngle;
import com.norrorel.utils.wordcookies.reward.particle.initializer.ParticleRandomPolarPosition;
import com.norrorel.utils.wordcookies.reward.particle.initializer.ParticleRandomPosition;
import com.norrorel.utils.wordcookies.reward.particle.initializer.ParticleRandomScale;
import com.norrorel.utils.wordcookies.reward.particle.initializer.ParticleRandomVelocity;
import com.norrorel.utils.wordcookies.reward.particle.modifier.ParticleAlphaAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Images thrown out from a view, drawn over the activity's content for their time to live.
 * emit(view, count) bursts them out of the view's centre; emit(view) scatters them over the view.
 * Speeds are in dp per millisecond.
 */
public final class BurstEffect {
    /**
     * Lifetime in milliseconds when none is given; it becomes the animator's duration and the span
     * of the fade.
     */
    private static final long DEFAULT_TIME_TO_LIVE = 800;
    /**
     * Number of particles emit(View) scatters.
     */
    private static final int SCATTER_COUNT = 30;

    private final Activity activity;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final Random random = new Random();
    /**
     * Speed range in dp per millisecond, used only by emit(View, int), which multiplies it by the
     * screen density to get px per millisecond.
     */
    private float minSpeed = 0.1f;
    private float maxSpeed = 0.25f;
    /**
     * Used both as the animator's interpolator and, through the animated fraction, to shape how
     * far particles have flown.
     */
    private Interpolator interpolator = new LinearInterpolator();
    private boolean fadeOut;
    private boolean rotation;
    private boolean scaling;
    private boolean looping;

    public BurstEffect(Activity activity, Bitmap bitmap) {
        this(activity, bitmap, DEFAULT_TIME_TO_LIVE);
    }

    /**
     * Decodes the drawable once; every particle of this effect then draws the same bitmap.
     */
    public BurstEffect(Activity activity, int drawableId, long timeToLive) {
        this(activity, BitmapFactory.decodeResource(activity.getResources(), drawableId), timeToLive);
    }

    private BurstEffect(Activity activity, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
    }

    public void setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void enableFadeOut() {
        fadeOut = true;
    }

    public void enableRotation() {
        rotation = true;
    }

    public void enableScaling() {
        scaling = true;
    }

    /** Plays the scatter again and again while the activity lives. */
    public void enableLooping() {
        looping = true;
    }

    /**
     * Bursts count particles out of the anchor's centre in random directions. Example: a 200×100
     * anchor at (40, 60) in the content view gives a centre of (140, 110) and a start bound of 50
     * px.
     */
    public void emit(View anchor, int count) {
        int[] origin = anchorOrigin(anchor);
        float centerX = origin[0] + anchor.getWidth() / 2f;
        float centerY = origin[1] + anchor.getHeight() / 2f;
        float density = activity.getResources().getDisplayMetrics().density;
        // The initializer is given 0 and half the anchor's shorter side; the loop adds the centre
        // to the position it sets, so that position acts as an offset from the centre.
        ParticleInitializer position = new ParticleRandomPolarPosition(0, Math.min(anchor.getWidth(), anchor.getHeight()) / 2f);
        List<Particle> particles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Particle particle = newParticle();
            position.apply(particle, random);
            particle.x += centerX;
            particle.y += centerY;
            // The direction is uniform over a full turn; cos and sin split the speed into its x
            // and y parts.
            double angle = random.nextDouble() * 2 * Math.PI;
            // Uniform between minSpeed and maxSpeed, then converted by density: 0.25 dp/ms at
            // density 2 gives 0.5 px/ms, or 400 px over an 800 ms linear flight.
            float speed = (minSpeed + random.nextFloat() * (maxSpeed - minSpeed)) * density;
            particle.speedX = (float) (speed * Math.cos(angle));
            particle.speedY = (float) (speed * Math.sin(angle));
            particles.add(particle);
        }
        play(particles);
    }

    /**
     * Scatters SCATTER_COUNT particles at random points inside the anchor's bounds, with
     * velocities from ParticleRandomVelocity; setSpeedRange plays no part here.
     */
    public void emit(View anchor) {
        int[] origin = anchorOrigin(anchor);
        ParticleInitializer position = new ParticleRandomPosition(origin[0], origin[0] + anchor.getWidth(),
                origin[1], origin[1] + anchor.getHeight());
        ParticleInitializer velocity = new ParticleRandomVelocity();
        List<Particle> particles = new ArrayList<>();
        for (int i = 0; i < SCATTER_COUNT; i++) {
            Particle particle = newParticle();
            position.apply(particle, random);
            velocity.apply(particle, random);
            particles.add(particle);
        }
        play(particles);
    }

    /**
     * Turn and scale are randomized only when enabled; otherwise the Particle defaults of no turn
     * and scale 1 stay.
     */
    private Particle newParticle() {
        Particle particle = new Particle(bitmap);
        if (rotation) {
            new ParticleRandomAngle().apply(particle, random);
        }
        if (scaling) {
            new ParticleRandomScale().apply(particle, random);
        }
        return particle;
    }

    /** The anchor's top-left inside the activity's content view. */
    private int[] anchorOrigin(View anchor) {
        // Both locations are in window coordinates. Subtracting the content view's location gives
        // the anchor's place in the space the overlay draws in, because the overlay fills the
        // content view.
        int[] anchorLocation = new int[2];
        int[] contentLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        contentView().getLocationInWindow(contentLocation);
        return new int[]{anchorLocation[0] - contentLocation[0], anchorLocation[1] - contentLocation[1]};
    }

    private ViewGroup contentView() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private void play(final List<Particle> particles) {
        final ViewGroup parent = contentView();
        final ParticleAlphaAnimator alphaAnimator = new ParticleAlphaAnimator(0, timeToLive, interpolator);
        for (Particle particle : particles) {
            // start must run after the initializers and before any update, because update measures
            // every move from the saved start point.
            particle.start();
        }
        // Overlay whose only job is to draw every particle at its current place.
        final View layer = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                for (Particle particle : particles) {
                    particle.draw(canvas);
                }
            }
        };
        // Appended as the content view's last child; onAnimationEnd removes it again.
        parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(timeToLive);
        animator.setInterpolator(interpolator);
        // Each repeat replays the same particles from their start points, because update always
        // measures from start.
        if (looping) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The interpolator shapes the flight; the fade follows the clock.
                long moved = (long) (animation.getAnimatedFraction() * timeToLive);
                // moved follows the interpolated fraction, so easing shapes the flight. elapsed is
                // raw play time wrapped into one lifetime for the fade: with timeToLive 800 and
                // 1000 ms played on a loop, elapsed is 200.
                long elapsed = animation.getCurrentPlayTime() % timeToLive;
                for (Particle particle : particles) {
                    particle.update(moved);
                    if (fadeOut) {
                        alphaAnimator.apply(particle, elapsed);
                    }
                }
                // Requests a redraw so onDraw shows the positions just computed.
                layer.invalidate();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Runs both on a normal end and after cancel, so the layer is removed either way.
                parent.removeView(layer);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // A looping scatter ends with its activity.
                if (activity.isDestroyed()) {
                    // Checked only at repeat boundaries, so a loop can run up to one more lifetime
                    // after the activity is destroyed.
                    animation.cancel();
                }
            }
        });
        animator.start();
    }
}
