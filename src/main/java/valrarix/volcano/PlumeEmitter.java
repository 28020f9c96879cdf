/*
 * Configures a slow plume emitter. It spawns about every 0.45 s with nine-second particles that
 * triple in size and drift mostly along z. Colors come from a seven-entry RGBA palette instead of
 * a start/end pair, and the plume is drawn with additive blending and depth writes off.
 */
package valrarix.volcano;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.MathUtil;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.RenderContext;

public class PlumeEmitter extends ParticleEmitter {
    /**
     * Assigned to the engine's colors field in the constructor. The final entry is zero in every
     * channel.
     */
    private final ParticleStyle[] plumeColors = new ParticleStyle[]{
            // RGBA
            new ParticleStyle(0.55f, 0.25f, 0.0f, 1.0f), new ParticleStyle(
            0.65f, 0.1f, 0.0f, 1.0f),
            new ParticleStyle(0.5f, 0.2f, 0.24f, 1.0f), new ParticleStyle(
            0.5f, 0.5f, 0.5f, 1.0f),
            new ParticleStyle(0.25f, 0.25f, 0.25f, 1.0f), new ParticleStyle(
            0.1f, 0.1f, 0.1f, 0.25f),
            new ParticleStyle(0.0f, 0.0f, 0.0f, 0.0f)};

    public PlumeEmitter() {
        spawnInterval = 0.45f;
        spawnVariance = 0.1f;

        textureName = "plume";
        meshName = "plane_16x16";

        colors = plumeColors;
    }

    @Override
    public void setupParticle(Particle particle) {
        super.setupParticle(particle);
        particle.lifetime = 9.0f;

        float size = MathUtil.randomRange(0.5f, 0.75f);
        particle.startSize.set(size);
        // End size is three times the start size; a start of 0.6 grows to 1.8.
        particle.endSize.set(size * 3.0f);

        float offset = MathUtil.randomRange(-1.5f, 1.5f);
        float distance = MathUtil.randomRange(3.0f, 7.0f);
        particle.startVelocity.set(offset, 0.0f, distance);
        // Both components grow by a quarter, so offset 1 and distance 4 go from (1, 0, 4) to
        // (1.25, 0, 5).
        particle.endVelocity.set(offset * 1.25f, 0.0f, distance * 1.25f);

        particle.rotationX = MathUtil.randomRange(-360f, 360f);
        // Random x and y rotations in -360..360 give each puff a different orientation.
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
