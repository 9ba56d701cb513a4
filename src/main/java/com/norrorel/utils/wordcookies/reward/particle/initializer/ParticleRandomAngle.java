/*
 * Gives each particle a rotation drawn uniformly from 90 up to, but not including, 180 degrees,
 * because nextFloat returns values in [0, 1).
 */
package com.norrorel.utils.wordcookies.reward.particle.initializer;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

import java.util.Random;

public final class ParticleRandomAngle implements ParticleInitializer {
    private float minAngle = 90.0f;
    private float maxAngle = 180.0f;

    @Override
    public final void apply(Particle particle, Random random) {
        particle.rotation = minAngle + random.nextFloat() * (maxAngle - minAngle);
    }
}
