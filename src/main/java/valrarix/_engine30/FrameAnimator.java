package valrarix._engine30;

import java.util.ArrayList;

/**
 * Plays frames first to last over a duration, once or looping, and tells listeners as each frame
 * is reached.
 */
public class FrameAnimator {
	private final int first;
	private final int last;
	private final float duration;
	private final boolean loop;
	private final ArrayList<Integer> listenerFrames = new ArrayList<Integer>();
	private final ArrayList<FrameListener> listeners = new ArrayList<FrameListener>();
	private float time = 0.0f;
	private boolean running = true;
	/**
	 * The last frame whose listeners have been told; first - 1 before any.
	 */
	private int reached;
	
	public FrameAnimator(int first, int last, float duration, boolean loop) {
		this.first = first;
		this.last = last;
		this.duration = duration;
		this.loop = loop;
		reached = first - 1;
	}
	
	/**
	 * Pauses where it is.
	 */
	public void stop() {running = false;}
	
	/**
	 * Plays again from the first frame.
	 */
	public void restart() {
		time = 0.0f;
		reached = first - 1;
		running = true;
	}
	
	/**
	 * Jumps to the end and stops, telling no listener.
	 */
	public void end() {
		time = duration;
		reached = last;
		running = false;
	}
	
	public void addListener(int frame, FrameListener listener) {
		listenerFrames.add(frame);
		listeners.add(listener);
	}
	
	public void update(float dt) {
		if(!running) return;
		time += dt;
		if(time >= duration) {
			if(loop) {
				notifyUpTo(last, dt);
				time %= duration;
				reached = first - 1;
			} else {
				time = duration;
				running = false;
			}
		}
		notifyUpTo(getFrame(), dt);
	}
	
	private void notifyUpTo(int frame, float dt) {
		while(reached < frame) {
			reached++;
			for(int i = 0; i < listeners.size(); i++) {
				if(listenerFrames.get(i) == reached) {
					listeners.get(i).onFrame(reached, getProgress(), dt);
				}
			}
		}
	}
	
	private float position() {return first + (last - first) * getProgress();}
	
	public int getFrame() {return Math.min((int) position(), last);}
	
	/**
	 * The frame blended toward: the one after the current, the first again when looping.
	 */
	public int getNextFrame() {
		int frame = getFrame();
		if(frame < last) return frame + 1;
		return loop ? first : last;
	}
	
	/**
	 * How far from the current frame toward the next, 0 to 1.
	 */
	public float getBlend() {return position() - getFrame();}
	
	/**
	 * 0 at the first frame, 1 at the end.
	 */
	public float getProgress() {return (duration > 0.0f) ? time / duration : 1.0f;}
}
