/*
 * Configures a fast fire emitter that spawns about every 0.1 s. Each particle grows from 0.5 to
 * 1.5 and moves mostly along z. It fades from a partly transparent white to transparent black and
 * is drawn with additive blending and depth writes off.
 */
package valrarix.volcano;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.MathUtil;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RenderContext;

public class FireEmitter extends ParticleEmitter {

    public FireEmitter() {
        spawnInterval = 0.1f;
        spawnVariance = 0.025f;

        textureName = "fire1";
        meshName = "plane_16x16";

        startColor.set(1f, 1f, 1f, 0.75f);
        endColor.set(0f, 0f, 0f, 0f);

        spread = 25f;
        jitter = 3f;
    }

    @Override
    public void setupParticle(Particle particle) {
        super.setupParticle(particle);
        // A random lifetime between 1.25 and 3.75 seconds staggers when the flames vanish.
        particle.lifetime = MathUtil.randomRange(1.25f, 3.75f);

        particle.startSize.set(0.5f);
        particle.endSize.set(1.5f);

        float offset = MathUtil.randomRange(-0.25f, 0.25f);
        // One random offset goes into both x and y at the start. By the end, y is 0 and x is
        // scaled by 1.25, so offset 0.2 runs from (0.2, 0.2, 0.5) to (0.25, 0, 1.5).
        particle.startVelocity.set(offset, offset, 0.5f);
        particle.endVelocity.set(offset * 1.25f, 0f, 1.5f);

        finishSpawn();
    }

    @Override
    public void preRender(RenderContext context) {
        GL20.gl.glDepthMask(false);
        GL20.gl.glEnable(GLES20.GL_BLEND);
        GL20.gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    @Override
    public void postRender(RenderContext context) {
        GL20.gl.glDisable(GLES20.GL_BLEND);
        GL20.gl.glDepthMask(true);
    }

}
