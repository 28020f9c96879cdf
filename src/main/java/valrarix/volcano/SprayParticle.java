package valrarix.volcano;

public class SprayParticle extends ObstacleParticle
{
	final VolcanoSprayEmitter owner2;
	/**
	 * Set by the VolcanoSprayEmitter constructor and null until then.
	 */
	public FireTrailSystem scaler = null;
	protected SprayParticle(VolcanoSprayEmitter owner)
	{
		super(owner);
		owner2 = owner;
	}
}
