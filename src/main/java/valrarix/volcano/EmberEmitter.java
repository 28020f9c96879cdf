/*
 * Configures an ember emitter. It spawns about every 0.4 s with wide variance and gives each
 * particle a fixed four-second life. Each particle shrinks to a quarter of its size, drifts
 * sideways and forward, and fades from opaque white to fully transparent black. preRender turns on
 * additive blending with depth writes off, and postRender disables blending and re-enables depth
 * writes.
 */
package valrarix.volcano;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.MathUtil;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RenderContext;

public class EmberEmitter extends ParticleEmitter {

    public EmberEmitter() {
        spawnInterval = 0.4f;
        spawnVariance = 0.25f;

        textureName = "ember";
        meshName = "plane_16x16";

        startColor.set(1f, 1f, 1f, 1f);
        endColor.set(0f, 0f, 0f, 0f);

        spread = 30f;
        jitter = 5f;
    }

    @Override
    public void setupParticle(Particle particle) {
        super.setupParticle(particle);
        particle.lifetime = 4.0f;

        // One random size feeds both ends, so every ember ends at exactly 25% of its start size; a
        // size of 0.16 ends at 0.04.
        float size = MathUtil.randomRange(0.1f, 0.2f);
        particle.startSize.set(size);
        particle.endSize.set(size * 0.25f);

        float offset = MathUtil.randomRange(-3.5f, 3.5f);
        float distance = MathUtil.randomRange(8.0f, 12.0f);
        particle.startVelocity.set(offset, 0.0f, distance);
        // The sideways offset doubles and the forward distance grows by a quarter. For example,
        // offset 2 and distance 10 start at (2, 0, 10) and end at (4, 0, 12.5).
        particle.endVelocity.set(offset * 2.0f, 0.0f, distance * 1.25f);

        particle.rotationX = MathUtil.randomRange(-360f, 360f);
        particle.rotationY = MathUtil.randomRange(-360f, 360f);

        finishSpawn();
    }

    @Override
    public void preRender(RenderContext context) {
        GL20.gl.glEnable(GLES20.GL_BLEND);
        GL20.gl.glDepthMask(false);
        // GL_ONE, GL_ONE adds colors, so overlapping embers brighten. With depth writes off, one
        // ember never hides another.
        GL20.gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    @Override
    public void postRender(RenderContext context) {
        GL20.gl.glDisable(GLES20.GL_BLEND);
        GL20.gl.glDepthMask(true);
    }

}
