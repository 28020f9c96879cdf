package valrarix._engine30;

/**
 * Picks the starting velocity of each particle an emitter sends out.
 */
public abstract class EmissionShape {
	public abstract void generate(Vector3 velocityOut);
}
