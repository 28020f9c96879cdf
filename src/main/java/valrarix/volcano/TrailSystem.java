/*
 * Fireball trail whose particles appear only through emit, each at a given position. update
 * advances the active ones without spawning anything itself. Each particle grows from 0.125 to 2
 * over one second and turns by up to 90 degrees either way.
 */
package valrarix.volcano;

import valrarix._engine30.MathUtil;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.Vector3;

class TrailSystem extends BaseEmitter {
    
	final Fireball fireball;
	
    public TrailSystem(final Fireball fireball) {
        super();
        this.fireball = fireball;
        textureName = "trail";
        colors = new ParticleStyle[] {
                new ParticleStyle(2.0f, 2.0f, 1.5f, 0.7f),
                new ParticleStyle(0.5f, 0.25f, 0.25f, 0.4f),
                new ParticleStyle(0.05f, 0.05f, 0.05f, 0.1f)
        };
    }
    
    @Override
    protected int getMaxParticles() {return 40;}

    @Override
    public void update(final float dt) {
        final int l = particlePool.length;
        // This update never calls the base update, so pool particles move only after emit has
        // activated them.
        for(int i=0; i<l; ++i) {
            final Particle p = particlePool[i];
            if(p.active) p.update(dt);
        }
    }
    
    @Override
    public void initParticle(Particle particle) {
    	super.initParticle(particle);
	    particle.endSize.set(2.0f);
	    particle.startSize.set(0.125f);
	    particle.startRotation = MathUtil.randomRange(0f, 360f);
	    particle.endRotation = particle.startRotation + MathUtil.randomRange(-90f, 90f);
	    particle.lifetime = 1.0f;
    }
    
    /**
     * Spawns a new particle at the given position.
     * @param position The spawn position of the particle.
     */
    public void emit(Vector3 position) {
        // Takes the first inactive slot of the 40. With a one-second lifetime, more than 40 emits
        // per second fill the pool, and further calls then do nothing until a particle expires.
        final int l = particlePool.length;
        for(int i=0; i<l; ++i) {
            final Particle p = particlePool[i];
            if(!p.active) {
                initParticle(p);
                p.activate();
                // The position is set after initParticle and activate, so the given point is the
                // one the particle keeps.
                p.getPosition().set(position);
                break;
            }
        }
    }
}
