/*
 * Contract for setting one property of a new particle from a random source.
 */
package com.norrorel.utils.wordcookies.reward.particle.initializer;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

import java.util.Random;

public interface ParticleInitializer {
    public void apply(Particle particle, Random random);
}
