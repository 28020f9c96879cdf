package valrarix._engine30;

import java.util.Random;

/**
 * Random numbers for particle effects.
 */
public class MathUtil {
	private static final Random random = new Random();
	
	/**
	 * A uniform value from min (inclusive) to max.
	 */
	public static float randomRange(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
	
	/**
	 * A uniform whole number from min (inclusive) to max (exclusive).
	 */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min);
	}
	
	public static boolean randomBoolean() {return random.nextBoolean();}
}
