/*
 * Scene object that plays one of four preloaded flight paths per eruption, copying the path's
 * sampled position and color onto itself every frame. It also drives a spray emitter, a glow trail
 * and a smoke trail. update advances the active path and clears it once it finishes, then updates
 * all three effects. render draws the path's debris, the sprays, smoke and glow inside one blend
 * pass. erupt notifies the listener with no null check, so setListener must be called before the
 * first eruption.
 */
package valrarix.volcano;

import android.opengl.GLES20;

import valrarix._engine30.GL20;
import valrarix._engine30.MathUtil;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.RenderContext;
import valrarix._engine30.SceneObject;
import valrarix._engine30.Vector3;

import java.io.IOException;

public class Fireball extends SceneObject {
    static final Vector3 gravity = new Vector3(0f, 0f, -98f);
    private final FireballEffect[] paths = new FireballEffect[4];
    private FireballEffect activePath = null;
    private int lastPathIndex = -1;
    private final ParticleStyle trailColor = new ParticleStyle();
    final TrailSystem smoke = new TrailSystem(this);
    final FireTrailSystem glow = new FireTrailSystem(0.4f, 1.5f);

    PositionConsumer listener = null;

    final PlaneCollider ventA = new PlaneCollider();
    final PlaneCollider ventB = new PlaneCollider();
    final PlaneCollider ventC = new PlaneCollider();

    private final VolcanoSprayEmitter particles;

    public Fireball() {
        ventA.origin.set(2f, 61.5f, 40f);
        ventA.setHeightAndSlope(40f, 17.5f);

        ventB.origin.set(2f, 61.5f, 0f);
        ventB.setHeightAndSlope(60f, 67.5f);

        ventC.origin.set(5f, 61.5f, 0f);
        ventC.setHeightAndSlope(40f, 100f);

        meshName = "fireball_mesh";
        textureName = "foreground";
        shaderName = "simple";

        particles = new FireballParticles(this, new Vector3(2.5f, 65f, 55f),
                new Vector3(0f, 0f, 1f));

        // The paths load from names p0 to p3. A failed load aborts construction with an unchecked
        // exception naming the index.
        for (int i = 0; i < 4; i++) {
            try {
                paths[i] = new FireballEffect(this, "p" + i);
            } catch (IOException e) {
                throw new RuntimeException("Error loading fireball path " + i);
            }
        }

        // Sampling the first path once places the object at that path's start position and color
        // before any eruption.
        paths[0].sampleAnimation(position, trailColor);
        setColor(trailColor);
    }

    public void setListener(PositionConsumer listener) {
        this.listener = listener;
    }

    @Override
    public void update(float timestep) {
        super.update(timestep);

        if (activePath != null) {
            activePath.update(timestep);
            activePath.sampleAnimation(position, trailColor);
            setColor(trailColor);

            // When the path ends it is rewound and sampled again, so the fireball rests at the
            // path's start. The glow stops, and clearing activePath lets erupt start a new path.
            if (activePath.isFinished()) {
                activePath.restart();
                activePath.sampleAnimation(position, trailColor);
                glow.emitting = false;
                activePath = null;
            }
        }

        // These run every frame even without an active path, so particles and trails already in
        // flight keep moving and fade out.
        particles.update(timestep);
        glow.update(timestep);
        smoke.update(timestep);
    }

    @Override
    public void render(RenderContext context) {
        super.render(context);

        if (activePath != null) {
            activePath.prepareDebris(context);
        }

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied-alpha colors. With depth writes
        // off, translucent layers don't cut each other. Both settings are undone after the glow
        // draws.
        GL20.gl.glDepthMask(false);
        GL20.gl.glEnable(GLES20.GL_BLEND);
        GL20.gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        particles.render(context);
        smoke.render(context);

        if (activePath != null) {
            activePath.prepareSprays(context);
        }
        glow.render(context);

        GL20.gl.glDisable(GLES20.GL_BLEND);
        GL20.gl.glDepthMask(true);
    }

    public void erupt() {
        // Calls that arrive while a path is still playing are ignored.
        if (activePath == null || activePath.isFinished()) {
            // Redraws until the index differs from the previous eruption's, so no path plays twice
            // in a row. The starting -1 lets the first draw through. The index selects from the
            // four-entry paths array.
            int pathIndex = lastPathIndex;
            while (pathIndex == lastPathIndex) {
                pathIndex = MathUtil.randomInt(0, 4);
            }

            lastPathIndex = pathIndex;
            activePath = paths[pathIndex];
            activePath.restart();

            glow.emitting = true;
            glow.setSource(position);

            particles.start();

            listener.accept(position);
        }
    }

    @Override
    public void loadResources(RenderContext context) {
        // Each path loads its impact resources, then the spray emitter and the glow load theirs.
        super.loadResources(context);
        for (FireballEffect path : paths) {
            path.loadImpacts(context);
        }
        particles.load(context);
        glow.load(context);
    }
}
