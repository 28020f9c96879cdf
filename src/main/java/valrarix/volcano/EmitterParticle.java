/*
 * Particle that ORs its own liveness into its BaseEmitter's flag after each update, so one live
 * particle keeps the flag true for that frame.
 */
package valrarix.volcano;

import valrarix._engine30.Particle;

public class EmitterParticle extends Particle {
    final BaseEmitter owner;

    protected EmitterParticle(BaseEmitter emitter) {
        super(emitter);
        owner = emitter;
    }

    @Override
    public boolean update(float delta) {
        final boolean alive = super.update(delta);
        owner.particleAlive = owner.particleAlive || alive;
        return alive;
    }
}
