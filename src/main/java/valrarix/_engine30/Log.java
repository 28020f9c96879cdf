package valrarix._engine30;

/**
 * The engine's log, written to android.util.Log under the tag "engine".
 */
public class Log {
	private static final String TAG = "engine";
	
	public static void error(String message) {
		android.util.Log.e(TAG, message);
	}
	
	public static void info(String message) {
		android.util.Log.i(TAG, message);
	}
}
