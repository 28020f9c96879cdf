/*
 * Fills the scene graph with the fireball under the name fireball, which VolcanoScene later finds
 * by that name. It then adds five plain scene objects, each carrying one emitter at a fixed
 * position: fire, embers and smoke low at y -115 and -100, sparks and plume high near y 64 to 65.
 */
package valrarix.volcano;

import valrarix._engine30.SceneGraph;
import valrarix._engine30.SceneObject;

public class SceneBuilder {
    static void buildScene(final SceneGraph scene) {
        {
            final Fireball fireball = new Fireball();
            // This name must match the lookup in VolcanoScene, which casts the result to Fireball.
            fireball.name = "fireball";
            scene.add(fireball);
        }

        {
            SceneObject obj = new SceneObject();
            obj.position.set(5f, -115f, 2f);
            obj.emitter = new FireEmitter();
            scene.add(obj);
        }
        {
            SceneObject obj = new SceneObject();
            obj.position.set(5f, -115f, -10f);
            obj.emitter = new EmberEmitter();
            scene.add(obj);
        }
        {
            SceneObject obj = new SceneObject();
            obj.position.set(5f, -100f, -10f);
            obj.emitter = new SmokeEmitter();
            scene.add(obj);
        }

        {
            SceneObject obj = new SceneObject();
            obj.position.set(3f, 64f, 66f);
            obj.emitter = new SparkEmitter();
            scene.add(obj);
        }
        {
            SceneObject obj = new SceneObject();
            obj.position.set(3f, 65f, 62f);
            obj.emitter = new PlumeEmitter();
            scene.add(obj);
        }
    }
}
