/*
 * Configures a smoke emitter that spawns roughly once a second with wide variance. Each particle
 * starts light grey and fades to transparent black over five seconds while growing by a quarter
 * and drifting upward and sideways. It is drawn with additive blending and depth writes off.
 */
package valrarix.volcano;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.MathUtil;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RenderContext;

public class SmokeEmitter extends ParticleEmitter {

    public SmokeEmitter() {
        spawnInterval = 1f;
        spawnVariance = 0.66f;

        textureName = "smoke";
        meshName = "plane_16x16";

        startColor.set(0.85f, 0.85f, 0.85f, 1.0f);
        endColor.set(0f, 0f, 0f, 0f);

        spread = 10f;
        jitter = 10f;
    }

    @Override
    public void setupParticle(Particle particle) {
        super.setupParticle(particle);
        particle.lifetime = 5.0f;

        // Size is chosen between 0.75 and 2, and the end size is 25% larger, so 1.6 becomes 2.0.
        float size = MathUtil.randomRange(0.75f, 2.0f);
        particle.startSize.set(size);
        particle.endSize.set(size * 1.25f);

        float offset = MathUtil.randomRange(-1.5f, 1.5f);
        float distance = MathUtil.randomRange(7.0f, 10.0f);
        particle.startVelocity.set(offset, 0.0f, distance);
        // The sideways offset grows by a quarter and the forward distance by half, so (1, 0, 8)
        // ends at (1.25, 0, 12).
        particle.endVelocity.set(offset * 1.25f, 0.0f, distance * 1.5f);

        // Random x and y rotations in -360..360 vary how each puff faces.
        particle.rotationX = MathUtil.randomRange(-360f, 360f);
        particle.rotationY = MathUtil.randomRange(-360f, 360f);

        finishSpawn();
    }

    @Override
    public void preRender(RenderContext context) {
        GL20.gl.glEnable(GLES20.GL_BLEND);
        GL20.gl.glDepthMask(false);
        GL20.gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    @Override
    public void postRender(RenderContext context) {
        GL20.gl.glDisable(GLES20.GL_BLEND);
        GL20.gl.glDepthMask(true);
    }

}
