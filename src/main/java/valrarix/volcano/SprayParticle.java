/*
 * Obstacle particle that keeps its spray emitter and a fire trail that the emitter attaches.
 */
package valrarix.volcano;

public class SprayParticle extends ObstacleParticle
{
	final VolcanoSprayEmitter sprayEmitter;
	public FireTrailSystem trail = null;
	protected SprayParticle(VolcanoSprayEmitter owner)
	{
		super(owner);
		sprayEmitter = owner;
	}
}
