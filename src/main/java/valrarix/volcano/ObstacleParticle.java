/*
 * Particle that adds its emitter's gravity to its own velocity each step. While active, it tests
 * the emitter's colliders in list order and counts a hit for the first one that reports contact,
 * then calls the emitter's hook.
 */
package valrarix.volcano;

public class ObstacleParticle extends EmitterParticle {
    final ObstacleEmitter emitter;
    int hitCount = 0;

    protected ObstacleParticle(ObstacleEmitter emitter) {
        super(emitter);
        this.emitter = emitter;
    }

    @Override
    public void updateMotion(float dt, float progress, float age) {
        startVelocity.x += emitter.gravity.x * dt;
        startVelocity.y += emitter.gravity.y * dt;
        startVelocity.z += emitter.gravity.z * dt;
        velocity.set(startVelocity);
    }

    @Override
    public boolean update(float delta) {
        super.update(delta);

        if (active) {
            int len = emitter.obstacles.size();
            for (int i = 0; i < len; i++) {
                // break limits each update to one hit and one hook call, even when several
                // colliders report contact.
                if (emitter.obstacles.get(i).collide(position, startVelocity)) {
                    hitCount++;
                    emitter.onParticleHit(this);
                    break;
                }
            }
        }

        // Returns active as read after the collision check, not the base update's result, so a
        // hook that changes active is reported.
        return active;
    }

    protected int getHitCount() {
        return hitCount;
    }

}
