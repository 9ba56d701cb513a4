/*
 * Sets each particle's velocity from a speed and a direction in degrees.
 */
package com.norrorel.utils.wordcookies.reward.particle.initializer;

import com.norrorel.utils.wordcookies.reward.particle.Particle;

import java.util.Random;

public final class ParticleRandomVelocity implements ParticleInitializer {
    private float minSpeed = 0.00013f;
    private float maxSpeed = 0.00013f;
    private int minAngle = 90;
    private int maxAngle = 90;

    @Override
    public final void apply(Particle particle, Random random) {
        float degreeAngle = minAngle;
        if (maxAngle != minAngle) {
            degreeAngle += random.nextInt(maxAngle - minAngle);
        }
        float angle = (float) (degreeAngle * Math.PI / 180);
        // With both speeds at 0.00013 and both angles at 90, no draw changes anything: speedX is
        // about zero and speedY is the full 0.00013.
        float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
        particle.speedX = (float) (speed * Math.cos(angle));
        particle.speedY = (float) (speed * Math.sin(angle));
    }
}
