/*
 * Frame listener that FireballEffect registers at an impact tag's frame. When it fires, it sends
 * the tag's frame-0 position to the fireball's listener if one is set. It then starts the impact
 * emitter and stops the fireball's glow emission.
 */
package valrarix.volcano;

import valrarix._engine30.AnimationFrame;
import valrarix._engine30.FrameListener;
import valrarix._engine30.Vector3;

class ImpactHandler implements FrameListener {
	
	final FireballEffect path;
	private final AnimationFrame tag;
	private final VolcanoEmitter emitter;
	final Vector3 position;

	ImpactHandler(final FireballEffect path,
			final AnimationFrame tag, final VolcanoEmitter emitter) {
		this.path = path;
		this.tag = tag;
		this.emitter = emitter;
		position = new Vector3();
	}

	@Override
	public void onFrame(final int frame, final float value, final float delta) {
		if(path.fireball.listener != null) {
			// The same Vector3 buffer is passed on every call, so a listener that keeps the
			// position must copy it.
			tag.getPositionAt(position, 0);
			path.fireball.listener.accept(position);
		}
		emitter.start();
		path.fireball.glow.emitting = false;
	}
}
