/*
 * Configures a spark emitter with short lives of 1 to 1.75 s. Particles double in size and move
 * only along z, fading from a pale, partly transparent color to transparent black. They are drawn
 * with additive blending and depth writes off.
 */
package valrarix.volcano;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.MathUtil;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.RenderContext;

public class SparkEmitter extends ParticleEmitter {

    public SparkEmitter() {
        spawnInterval = 0.2f;
        spawnVariance = 0.025f;

        textureName = "fire1";
        meshName = "plane_16x16";

        startColor.set(0.8f, 0.9f, 0.8f, 0.75f);
        endColor.set(0f, 0f, 0f, 0f);
    }

    @Override
    public void setupParticle(Particle particle) {
        super.setupParticle(particle);
        particle.lifetime = MathUtil.randomRange(1.0f, 1.75f);

        particle.startSize.set(0.5f);
        particle.endSize.set(1.0f);

        final float distance = MathUtil.randomRange(1.5f, 5.5f);
        // One random distance sets both speeds, so the end z speed is always three times the
        // start; 4 gives 2, then 6.
        particle.startVelocity.set(0f, 0f, 0.5f * distance);
        particle.endVelocity.set(0f, 0f, 1.5f * distance);
        particle.rotationY = MathUtil.randomRange(-90f, 90f);
        // Lowers the spawn point's z by a random 0 to 5 so the sparks don't all start at one
        // height.
        particle.getPosition().z -= MathUtil.randomRange(0.0f, 5.0f);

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
