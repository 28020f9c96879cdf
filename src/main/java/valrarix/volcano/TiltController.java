package valrarix.volcano;

import valrarix._engine30.Vector3;

/**
 * Shakes the camera when the fireball erupts; Fireball passes its position on every eruption.
 */
class TiltController implements PositionConsumer {
    final VolcanoScene outer;

    TiltController(VolcanoScene outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Vector3 position) {
        // Above y = -90 the high sway restarts, otherwise the low sway does.
        if (position.y > -90.0f) {
            VolcanoScene.camera.updateView();
        } else {
            VolcanoScene.camera.updateProjection();
        }
    }
}
