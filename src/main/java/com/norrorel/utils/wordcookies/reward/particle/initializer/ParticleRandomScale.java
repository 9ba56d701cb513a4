/*
 * Gives each particle a scale factor drawn uniformly from 0.7 up to 1.3, so a draw of 0.5 gives
 * 1.0.
 */
package com.norrorel.utils.wordcookies.reward.particle.initializer;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

import java.util.Random;

public final class ParticleRandomScale implements ParticleInitializer {
    private float minScale = 0.7f;
    private float maxScale = 1.3f;

    @Override
    public final void apply(Particle particle, Random random) {
        particle.scale = minScale + random.nextFloat() * (maxScale - minScale);
    }
}
