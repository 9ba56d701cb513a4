/*
 * Places a particle uniformly inside the rectangle given to the constructor, drawing x and y
 * independently; with minX 0 and maxX 100, a draw of 0.5 puts x at 50.
 */
package com.norrorel.utils.wordcookies.reward.particle.initializer;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

import java.util.Random;

public final class ParticleRandomPosition implements ParticleInitializer {
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public ParticleRandomPosition(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    @Override
    public final void apply(Particle particle, Random random) {
        particle.x = minX + random.nextFloat() * (maxX - minX);
        particle.y = minY + random.nextFloat() * (maxY - minY);
    }
}
