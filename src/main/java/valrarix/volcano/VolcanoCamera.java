/*
 * Camera whose eye slides along x toward a target phase and shakes with two decaying sways. update
 * eases phase toward targetPhase and maps it to an eye x. It then rebuilds the eye and target and
 * adds both sways to each.
 */
package valrarix.volcano;

import valrarix._engine30.Camera;

public class VolcanoCamera extends Camera {
    private float targetPhase = 0.5f;
    private float phase = targetPhase;
    private float speed = 1.0f;
    private final Sway lowSway = new Sway(1.5f, 2.0f);
    private final Sway highSway = new Sway(0.5f, 0.75f);

    public VolcanoCamera() {
        super(1);

        setTarget(0f, 0f, 0f);
        setUp(0.0f, 0.0f, 1.0f);
        setPerspective(80.0f, 3.0f, 700.0f);
    }

    public void update(float elapsed) {
        // Each frame closes the fraction speed times elapsed of the remaining gap. For example,
        // phase 0, target 1, speed 1 and elapsed 0.1 give 0.1.
        phase += (targetPhase - phase) * (speed * elapsed);

        // Phase 0..1 maps to offset -1..1. The eye x then spans 12.25 to 22.75 when the view is
        // wider than tall, and 10.25 to 24.75 otherwise, so setAspect must run before update.
        float offset = phase * 2.0f - 1.0f;
        float x = getAspect() > 1.0f ? 17.5f + 5.25f * offset
                : 17.5f + 7.25f * offset;
        setEye(x, -144.11f, 10.8f);
        // The target is rebuilt every frame, so the sway offsets below never pile up.
        setTarget(0f, 0f, 0f);

        highSway.update(elapsed);
        lowSway.update(elapsed);

        // Negative scales push the target opposite to the eye's shake, which swings the view angle
        // more than moving the eye alone.
        highSway.applyTo(getTarget(), -1.5f);
        lowSway.applyTo(getTarget(), -1.25f);
        highSway.applyTo(getEye(), 1.0f);
        lowSway.applyTo(getEye(), 1.0f);
    }

    public void setTargetPhase(float phase) {
        this.targetPhase = phase;
    }

    public void setSpeed(float factor) {
        this.speed = factor;
    }

    public void resetLowSway() {
        lowSway.reset();
    }

    public void resetHighSway() {
        highSway.reset();
    }
}
