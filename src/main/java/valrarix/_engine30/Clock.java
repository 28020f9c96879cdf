package valrarix._engine30;

import android.os.SystemClock;

/**
 * Frame timer. tick() once a frame measures the time since the last tick.
 */
public class Clock {
	/**
	 * The longest step a frame may take, so a pause does not throw the simulation far ahead.
	 */
	private static final float MAX_DELTA = 0.1f;
	/**
	 * Seconds since the last tick, at most MAX_DELTA.
	 */
	public float delta;
	/**
	 * Seconds since the last tick, unclamped.
	 */
	public float realDelta;
	/**
	 * Milliseconds since the first tick.
	 */
	public long timeMillis;
	private long firstTick = -1;
	private long lastTick = -1;
	
	public void tick() {
		long now = SystemClock.uptimeMillis();
		if(firstTick < 0) {
			firstTick = now;
			lastTick = now;
		}
		realDelta = (now - lastTick) / 1000.0f;
		lastTick = now;
		delta = Math.min(realDelta, MAX_DELTA);
		timeMillis = now - firstTick;
	}
	
	/**
	 * Seconds since the first tick.
	 */
	public float getTime() {return timeMillis / 1000.0f;}
}
