/*
 * Fireball spray emitter. It replaces the inherited emission shape with a cone along +z and, after
 * the base initialization, gives each particle a fixed four-second lifetime.
 */
package valrarix.volcano;

import valrarix._engine30.ConeEmissionShape;
import valrarix._engine30.Vector3;

class FireballParticles extends VolcanoSprayEmitter {
    final Fireball fireball;

    FireballParticles(Fireball owner, Vector3 position, Vector3 direction) {
        super(owner, position, direction);
        this.fireball = owner;

        shape = new ConeEmissionShape(new Vector3(), new Vector3(0f, 0f, 1f), 75f,
                150f, 15f);
    }

    @Override
    protected void initParticle(ObstacleParticle particle) {
        super.initParticle(particle);

        particle.lifetime = 4f;
    }
}
