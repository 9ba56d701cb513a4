/*
 * Fades a particle from fully opaque (255) to 0 between startTime and endTime, passing the elapsed
 * fraction through the given interpolator; before the window alpha stays 255, and after it alpha
 * is 0.
 */
package com.norrorel.utils.wordcookies.reward.particle.modifier;

import android.view.animation.Interpolator;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

public final class ParticleAlphaAnimator {
    private long startTime;
    private long endTime;
    private float alphaDelta;
    private int maxAlpha = 255;
    private float duration;
    private Interpolator interpolator;

    public final void apply(Particle particle, long time) {
        if (time < startTime) {
            particle.alpha = maxAlpha;
            return;
        }
        if (time > endTime) {
            particle.alpha = 0;
            return;
        }
        float percent = interpolator.getInterpolation((time - startTime) / duration);
        // alphaDelta is -255, so with start 0, end 1000, time 250 and a linear interpolator,
        // percent is 0.25 and alpha is 255 - 63.75, truncated to 191.
        particle.alpha = (int) (maxAlpha + percent * alphaDelta);
    }

    public ParticleAlphaAnimator(long startTime, long endTime, Interpolator interpolator) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = this.endTime - this.startTime;
        this.alphaDelta = 0 - this.maxAlpha;
        this.interpolator = interpolator;
    }
}
