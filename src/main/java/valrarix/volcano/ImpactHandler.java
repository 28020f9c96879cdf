package valrarix.volcano;

import valrarix._engine30.AnimationFrame;
import valrarix._engine30.FrameListener;
import valrarix._engine30.Vector3;

class ImpactHandler implements FrameListener {
	
	final FireballEffect fireball;
	private final AnimationFrame animation;
	private final VolcanoEmitter effect;
	final Vector3 position;

	ImpactHandler(final FireballEffect fireball,
			final AnimationFrame animation, final VolcanoEmitter effect) {
		this.fireball = fireball;
		this.animation = animation;
		this.effect = effect;
		position = new Vector3();
	}

	@Override
	public void onFrame(final int frame, final float value, final float delta) {
		if(fireball.fireball.listener != null) {
			// Reports the tag's frame-0 position in a reused buffer, so a consumer that keeps it
			// must copy it.
			animation.getPositionAt(position, 0);
			fireball.fireball.listener.accept(position);
		}
		effect.start();
		// From the first impact onward, the fireball's glow stops emitting.
		fireball.fireball.glow.emitting = false;
	}
}
