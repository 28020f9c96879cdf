/*
 * Sprays particles from the volcano emitter, each dragging its own fire trail, and collides them
 * with the fireball's vents. update() runs the base emitter first. After one second it widens the
 * obstacles from ventC alone to all three vents, depth-sorts the pool against the camera while
 * emitting, and passes each particle's active flag to its trail. start() resets the trail sizes,
 * puts every particle at the origin as its trail's source, and resets the obstacles and the clock.
 * Rendering draws only the trails.
 */
package valrarix.volcano;

import valrarix._engine30.Particle;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

import java.util.Arrays;

class VolcanoSprayEmitter extends VolcanoEmitter
{
	final Fireball fireball;
	private final DepthComparator sorter = new DepthComparator(this);
	/**
	 * Sized by getMaxParticles(), so trails[a] lines up with pool slot a when the constructor
	 * links them.
	 */
	private final FireTrailSystem[] trails = new FireTrailSystem[getMaxParticles()];
	private float trailStartSize = 0.25f;
	private float trailEndSize = 0.75f;
	private float elapsed = 0.0f;
	
	public  VolcanoSprayEmitter(Fireball fireball, Vector3 origin, Vector3 direction)
	{
		super(origin, direction);
		this.fireball = fireball;
		for(int a = 0; a < trails.length; a++)
		{
			trails[a] = new FireTrailSystem(trailStartSize, trailEndSize);
			((SprayParticle)particlePool[a]).trail = trails[a];
		}
		obstacles.add(fireball.ventC);
	}
	
	@Override
	public void update(float timeStep)
	{
		// Captured before super.update, so the sort runs only if emission was on at the start of
		// this step.
		final boolean isStarted = emitting;
		super.update(timeStep);
		elapsed += timeStep;
		// Testing for ventB keeps the two vents from being added again on later frames; start()
		// clears them.
		if(elapsed > 1.0f && !obstacles.contains(fireball.ventB))
		{
			obstacles.add(fireball.ventB);
			obstacles.add(fireball.ventA);
		}
		
		// sort by depth and tell each trail whether it faces the viewer
		if(isStarted)
		{
			sorter.updateViewDirection();
			// Sorting reorders the pool slots, so the trails are reached later through each
			// particle's trail field rather than by index.
			Arrays.sort(particlePool, 0, particlePool.length, sorter);
			for(int a = 0; a < particlePool.length; a++)
			{
				final SprayParticle p = (SprayParticle)particlePool[a];
				p.trail.setDrawForward(sorter.isFrontFacing(p));
			}
		}
		for(int a = 0; a < trails.length; a++)
		{
			final Particle p = particlePool[a];
			final FireTrailSystem trail = ((SprayParticle) p).trail;
			// A trail emits only while its particle is active, but every trail is still updated
			// each step.
			trail.emitting = p.active;
			trail.update(timeStep);
		}
	}
	
	/**
	 * Lifetime goes only to the trails. The sizes are also stored so that start() reapplies them
	 * after hits have shrunk them.
	 */
	public void setParticleScale(float lifetime, float startSize, float endSize)
	{
		trailStartSize = startSize;
		trailEndSize = endSize;
		for(int a = 0; a < trails.length; a++)
		{
			final FireTrailSystem trail = trails[a];
			trail.lifetime = lifetime;
			trail.startSize = startSize;
			trail.endSize = endSize;
		}
	}
		
	@Override
	protected Particle createParticle()
	{
		return newSprayParticle();
	}
	
	@Override
	protected void onParticleHit(ObstacleParticle p)
	{
		super.onParticleHit(p);
		// Hit counts below 2 keep 75% of horizontal speed and a third of vertical speed and shrink
		// the trail, e.g. endSize 0.75 becomes 0.5625. Counts above 4 kill the particle. Every
		// hit emits smoke.
		if(p.getHitCount() < 2)
		{
			p.startVelocity.scale(0.75f, 0.75f, 0.33f);
			final SprayParticle sp = (SprayParticle)p;
			sp.trail.startSize *= 0.75f;
			sp.trail.endSize *= 0.75f;
		}
		else if(p.getHitCount() > 4)
		{
			p.active = false;
		}
		fireball.smoke.emit(p.getPosition());
	}
	
	@Override
	public boolean hasActiveParticles()
	{
		// The emitter stays active while any trail still has particles, even after every spray
		// particle is gone.
		boolean isActive = super.hasActiveParticles();
		if(!isActive)
		{
			for(int a = 0; a < trails.length; a++)
			{	
				if(trails[a].hasActiveParticles())
				{
					return true;
				}
			}
		}
		return isActive;
	}

	@Override
	public void start()
	{
		emitting = true;
		for(int a = 0; a < trails.length; a++)
		{
			final FireTrailSystem trail = ((SprayParticle) particlePool[a]).trail;
			trail.startSize = trailStartSize;
			trail.endSize = trailEndSize;
			Particle p = particlePool[a];
			p.getPosition().set(origin);
			// Each trail's source is set from its particle's position, which was just moved to the
			// origin.
			trail.setSource(p.getPosition());
		}
		// Restores the ventC-only obstacle set and zeroes the clock, so the one-second vent switch
		// happens again.
		obstacles.clear();
		obstacles.add(fireball.ventC);
		elapsed = 0.0f;
	}
	
	@Override
	public void render(RenderContext context)
	{
		// Draws each particle's trail and nothing else; the inherited origin render is not
		// invoked.
		for(int a = 0; a < particlePool.length; a++)
		{
			((SprayParticle)particlePool[a]).trail.render(context);
		}
	}
	
	/**
	 * createParticle delegates here, so overriding this method changes what createParticle
	 * returns.
	 */
	protected ObstacleParticle newSprayParticle()
	{
		return new SprayParticle(this);
	}
	

}
