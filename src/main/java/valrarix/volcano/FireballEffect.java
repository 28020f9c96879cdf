package valrarix.volcano;

import java.io.IOException;
import java.util.HashMap;

import valrarix._engine30.AnimationFrame;
import valrarix._engine30.AnimationLibrary;
import valrarix._engine30.FrameAnimator;
import valrarix._engine30.Mesh;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

/**
 * Plays a fireball's keyframed flight. It starts an impact emitter at each frame named by the
 * static mesh's "impct_" tags.
 */
class FireballEffect {
	
	final Fireball fireball;
	private final FrameAnimator timer;
	private final VolcanoEmitter[] impacts;
	private final AnimationFrame animation;

	public FireballEffect(final Fireball fireball, String pathName) throws IOException {
		this.fireball = fireball;
		animation = AnimationLibrary.get("fireball_" + pathName + "_anim").tags.get("tag_" + pathName);
		// Runs frames 0 to frameCount-1 at 0.1 s per frame, so 20 frames last 2 s. The timer stays
		// stopped until restart.
		timer = new FrameAnimator(0, animation.frameCount - 1, 0.1f * animation.frameCount, false);
		timer.stop();
		HashMap<String, AnimationFrame> tags = AnimationLibrary.get("fireball_" + pathName + "_static").tags;
		AnimationFrame[] impactTags = Mesh.findTagsContaining(tags, "impct_", true);
		impacts = new VolcanoEmitter[impactTags.length];
		for(int i=0; i<impactTags.length; ++i) {
			AnimationFrame tag = impactTags[i];
			VolcanoEmitter effect;
			// Tag names end in "_<kind>_<frame>"; kinds starting with "f" spawn sprays
			String[] nameParts = tag.getName().split("_");
			// Throws NumberFormatException unless the tag ends in an integer frame number.
			int frame = Integer.parseInt(nameParts[nameParts.length - 1]);
			if(nameParts[nameParts.length - 2].startsWith("f")) {
				VolcanoSprayEmitter spray = new VolcanoSprayEmitter(
						fireball, tag.getPosition(), tag.getNormal());
				spray.setParticleScale(0.5f, 0.125f, 0.25f);
				effect = spray;
			} else {
				effect = new DebrisParticles(tag.getPosition(), tag.getNormal());
			}
			// The emitter starts when the timer reaches that frame.
			timer.addListener(frame, new ImpactHandler(this, tag, effect));
			impacts[i] = effect;
		}
	}
	
	/**
	 * Restarts the effect animation.
	 */
	public void restart() {
		timer.restart();
	}
	
	/**
	 * Updates the effect animation and particle effects.
	 * @param dt The amount of time elapsed since the last update.
	 */
	public void update(final float dt) {
		timer.update(dt);
		// Emitters update whether or not the timer runs, so live particles keep moving after halt.
		for(int i=0; i<impacts.length; ++i) {
			impacts[i].update(dt);
		}
	}
    
    /**
     * Prepares the render state of the debris particle systems.
     */
    public void prepareDebris(final RenderContext context) {
        // Skips sprays. Together with prepareSprays, it prepares every impact emitter.
        for(int i=0; i<impacts.length; ++i) {
        	VolcanoEmitter system = impacts[i];
        	if(system instanceof DebrisParticles) {
        		system.render(context);
        	}
        }
    }

    /**
     * Samples the current position and color of the effect animation.
     * @param position A vec3 buffer to use for storage of the current position
     * of the effect.
     * @param color A vec4 buffer to use for storage of the current color of the
     * effect.
     */
    public void sampleAnimation(final Vector3 position, final ParticleStyle color) {
        // Position and color use the same frame pair and blend, so they stay in step.
        animation.samplePosition(position, timer.getFrame(), timer.getNextFrame(), timer.getBlend());
        animation.sampleColor(color, timer.getFrame(), timer.getNextFrame(), timer.getBlend());
    }
    
    /**
     * Prepares the render state of the spray particle systems.
     */
    public void prepareSprays(final RenderContext context) {
        for(int i=0; i<impacts.length; ++i) {
        	VolcanoEmitter system = impacts[i];
        	if(system instanceof VolcanoSprayEmitter) {
        		system.render(context);
        	}
        }
    }
    
    /**
     * Loads the resources of all impact particle systems.
     */
    public void loadImpacts(final RenderContext context) {
    	for(int i=0; i<impacts.length; ++i) {
    		impacts[i].load(context);
    	}
    }
    
    public void halt() {
        // Impact emitters are not stopped here, so particles already alive run out normally.
        timer.end();
    }

    public boolean isFinished() {
    	// Finished only once the animation has fully played and every impact emitter has drained.
    	if(timer.getProgress() < 1.0f) return false;
    	for(int i=0; i<impacts.length; ++i)
    		if(impacts[i].hasActiveParticles()) return false;
    	return true;
    }
}
