/*
 * Wraps the engine emitter so that every draw overload renders this emitter's particles the same
 * way. It also keeps a flag saying whether any particle is still alive. update clears the flag
 * before the base update runs. Only EmitterParticle updates that run after that reset can set it
 * again.
 */
package valrarix.volcano;

import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

public class BaseEmitter extends ParticleEmitter {
    boolean particleAlive = false;

    @Override
    public void update(float delta) {
        // Cleared first so that a true left over from an earlier frame cannot survive a frame in
        // which no particle reports itself alive.
        particleAlive = false;
        super.update(delta);
    }

    @Override
    public final void draw(RenderContext context, float x,
                           float y, float z) {
        renderParticles(context);
    }

    @Override
    public final void draw(RenderContext context, float x, float y,
                           float z, Vector3 camera) {
        renderParticles(context);
    }

    @Override
    public final void draw(RenderContext context, Vector3 cameraPosition) {
        renderParticles(context);
    }

    @Override
    protected Particle createParticle() {
        return new EmitterParticle(this);
    }

    /**
     * Shared body of all draw overloads and render. Their x, y, z and camera arguments are
     * ignored: viewPosition is nulled and the base draw gets the origin and a null camera.
     */
    protected void renderParticles(RenderContext context) {
        viewPosition = null;
        super.draw(context, 0f, 0f, 0f, null);
    }

    public boolean hasActiveParticles() {
        return particleAlive;
    }

    public void render(RenderContext context) {
        renderParticles(context);
    }
}
