/*
 * Launches particles from a fixed origin through a cone around a given direction, using Fireball's
 * gravity and spin about the z axis, with a limit of ten. Emission stays off until start() is
 * called, and each new particle restarts at the origin with a random size, spin and cone velocity.
 */
package valrarix.volcano;

import valrarix._engine30.ConeEmissionShape;
import valrarix._engine30.EmissionShape;
import valrarix._engine30.MathUtil;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

class VolcanoEmitter extends ObstacleEmitter
{
	protected final Vector3 origin = new Vector3();
	protected final Vector3 direction = new Vector3();
	protected EmissionShape shape;
	public VolcanoEmitter(Vector3 origin, Vector3 direction)
	{
		emitting = false;
		this.origin.set(origin);
		this.direction.set(direction);
		this.direction.normalize();
		// The cone is given the constructor argument, not the normalized copy in this.direction.
		shape = new ConeEmissionShape(new Vector3(), direction, 25.0f, 55.0f, 60.0f);
		rotationAxis = new Vector3(0, 0, 1);
		gravity.set(Fireball.gravity);
		maxParticles = getMaxParticles();
	}
	
	@Override
	protected int getMaxParticles()
	{
		return 10;
	}
	
	@Override
	protected void initParticle(ObstacleParticle p)
	{
		super.initParticle(p);
		p.getPosition().set(origin);
		shape.generate(p.velocity);
		p.startSize.set(MathUtil.randomRange(0.7f, 0.9f));
		p.endSize.set(MathUtil.randomRange(0.1f, 0.6f));
		// Origins above y = -90 get 80% of the sizes and 75% of the launch speed, so a start size
		// of 0.8 becomes 0.64.
		if(origin.y > -90)
		{
			p.startSize.scale(0.8f);
			p.endSize.scale(0.8f);
			p.velocity.scale(0.75f);
		}
		p.startRotation = MathUtil.randomRange(0.0f, 360.0f);
		// Spins one to three full turns in a random direction; for example, a start of 90 with a
		// reversed 720 ends at -630.
		p.endRotation = p.startRotation +
			MathUtil.randomRange(360.0f, 360.0f * 3.0f) * (MathUtil.randomBoolean() ? 1.0f : -1.0f);
		p.alpha = 1.0f;
	}
	
	public void start()
	{
		emitting = true;
	}
	
	@Override
	public void render(RenderContext context)
	{
		renderAt(context, origin);
	}
	
}
