package valrarix._engine30;

import android.content.Context;

/**
 * Reads the app's string resources by name, as the preference defaults are looked up.
 */
public class ColorUtils {
	/**
	 * @return the string resource of that name in the app's package.
	 * @throws android.content.res.Resources.NotFoundException when there is none.
	 */
	public static String getResourceString(String name) {
		Context context = Utility.context;
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()));
	}
}
