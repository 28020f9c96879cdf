package valrarix._engine30;

/**
 * Told when a FrameAnimator reaches the frame it listens to.
 */
public interface FrameListener {
	/**
	 * @param frame the frame reached.
	 * @param value the animator's progress, 0 to 1.
	 * @param delta the time step that reached it.
	 */
	void onFrame(int frame, float value, float delta);
}
