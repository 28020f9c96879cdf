/*
 * Eruption listener: resets the camera's high sway when the reported y is above -90, and its low
 * sway otherwise.
 */
package valrarix.volcano;

import valrarix._engine30.Vector3;

class TiltController implements PositionConsumer {
    final VolcanoScene scene;

    TiltController(VolcanoScene scene) {
        this.scene = scene;
    }

    @Override
    public void accept(Vector3 position) {
        if (position.y > -90.0f) {
            VolcanoScene.camera.resetHighSway();
        } else {
            VolcanoScene.camera.resetLowSway();
        }
    }
}
