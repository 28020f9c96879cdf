/*
 * Emitter whose particles are ObstacleParticles. It holds the gravity vector and the collider list
 * those particles read. It zeroes each particle's hit count on spawn and offers onParticleHit as
 * an empty hook for subclasses.
 */
package valrarix.volcano;

import valrarix._engine30.Particle;
import valrarix._engine30.Vector3;

import java.util.ArrayList;

public class ObstacleEmitter extends BaseEmitter {
    public final Vector3 gravity = new Vector3();
    public final ArrayList<Collider> obstacles = new ArrayList<Collider>();

    @Override
    public final void setupParticle(Particle particle) {
        super.setupParticle(particle);
        // The cast relies on createParticle below producing ObstacleParticle. Because this method
        // is final, subclasses customise spawning through initParticle instead.
        initParticle((ObstacleParticle) particle);
    }

    protected void initParticle(ObstacleParticle particle) {
        particle.hitCount = 0;
    }

    @Override
    protected Particle createParticle() {
        return new ObstacleParticle(this);
    }

    protected void onParticleHit(ObstacleParticle particle) {
    }

}
