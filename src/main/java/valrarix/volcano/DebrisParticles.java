/*
 * Impact emitter drawn with the fireball_debris mesh, the foreground texture and the
 * fireball_debris shader. load builds that shader from its vertex and pixel programs after the
 * base resources.
 */
package valrarix.volcano;

import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

class DebrisParticles extends VolcanoEmitter {

	public DebrisParticles(Vector3 offset, Vector3 normal) {
		super(offset, normal);
		meshName = "fireball_debris_0";
		textureName = "foreground";
		shaderName = "fireball_debris";
	}

	@Override
	public void load(final RenderContext context) {
		super.load(context);
		context.shaders.load("fireball_debris", "fireball_debris_vs", "fireball_debris_ps");
	}
}
