/*
 * Places a particle at a random point on a ring around the origin: the radius is uniform between
 * minRadius and maxRadius, and the angle is a whole degree from minAngle upward.
 */
package com.norrorel.utils.wordcookies.reward.particle.initializer;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

import java.util.Random;

public final class ParticleRandomPolarPosition implements ParticleInitializer {
    private float minRadius;
    private float maxRadius;
    private int minAngle;
    private int maxAngle;

    public ParticleRandomPolarPosition(float minRadius, float maxRadius) {
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.minAngle = 0;
        this.maxAngle = 360;
        while (this.minAngle < 0) {
            this.minAngle += 360;
        }
        while (this.maxAngle < 0) {
            this.maxAngle += 360;
        }
        if (this.minAngle > this.maxAngle) {
            this.minAngle = this.maxAngle;
            this.maxAngle = this.minAngle;
        }
    }

    @Override
    public final void apply(Particle particle, Random random) {
        float radius = minRadius + random.nextFloat() * (maxRadius - minRadius);
        int degreeAngle = minAngle;
        if (maxAngle != minAngle) {
            // nextInt excludes its bound, so with 0 and 360 the angle is one of 0 to 359 degrees.
            degreeAngle += random.nextInt(maxAngle - minAngle);
        }
        float angle = (float) (degreeAngle * Math.PI / 180);
        // Polar to Cartesian: for example, radius 10 at 90 degrees gives x near 0 and y equal to
        // 10.
        particle.x = (float) (radius * Math.cos(angle));
        particle.y = (float) (radius * Math.sin(angle));
    }
}
