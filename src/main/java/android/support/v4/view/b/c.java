package android.support.v4.view.b;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The game's interpolator factory, filed by the shrinker under a support package.
 */
public final class c {
    public static Interpolator a() {
        return new FastOutSlowInInterpolator();
    }
}
