/*
 * Base for colliders that test a particle and adjust its position and velocity; reflect mirrors a
 * vector about a surface normal.
 */
package valrarix.volcano;

import valrarix._engine30.Vector3;

public abstract class Collider {

	public abstract boolean collide(Vector3 position, Vector3 velocity);
	
	/**
	 * Computes incoming minus 2(n·incoming)n and scales normal in place. Velocity and incoming may
	 * be the same object, because set runs after the dot product.
	 */
	protected static void reflect(Vector3 velocity, Vector3 incoming, Vector3 normal) {
		float normalPart = 2f * normal.dot(incoming);
		normal.scale(normalPart);
		velocity.set(incoming);
		velocity.subtract(normal);
	}
}
