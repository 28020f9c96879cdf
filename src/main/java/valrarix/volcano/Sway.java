/*
 * Random shake that decays linearly. reset sets the range to the amplitude, and each update
 * shrinks it by rate times elapsed, never below zero. update also draws a new random offset within
 * that range on every axis. applyTo adds the offset, scaled, to a vector.
 */
package valrarix.volcano;

import valrarix._engine30.MathUtil;
import valrarix._engine30.Vector3;

class Sway {
    private float swayOffset = 0.0f;
    private float rate = 1.0f;
    private Vector3 swayVector = new Vector3();

    private final float amplitude;

    public Sway(float amplitude, float rate) {
        this.amplitude = amplitude;
        this.rate = rate;
    }

    public void reset() {
        swayOffset = amplitude;
    }

    public void update(float elapsed) {
        float dampening = rate * elapsed;
        // With amplitude 1.5 and rate 2, the range is 0.5 after 0.5 s and 0 after 0.75 s. It stays
        // at 0 until the next reset.
        swayOffset = Math.max(swayOffset - dampening, 0f);

        swayVector.set(MathUtil.randomRange(-swayOffset, swayOffset), MathUtil.randomRange(
                -swayOffset, swayOffset), MathUtil.randomRange(-swayOffset, swayOffset));
    }

    public void applyTo(Vector3 target, float scale) {
        target.x += swayVector.x * scale;
        target.y += swayVector.y * scale;
        target.z += swayVector.z * scale;
    }
}
