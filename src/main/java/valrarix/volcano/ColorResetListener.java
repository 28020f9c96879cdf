/*
 * Resets four light colors when the defaults preference is clicked. Each default is read from a
 * resource string named after its key plus "_default", written to the shared preferences, and
 * shown on the matching PreferenceColor.
 */
package valrarix.volcano;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import valrarix._engine30.ColorUtils;
import valrarix._engine30.PreferenceColor;

class ColorResetListener implements OnPreferenceClickListener {
	final WallpaperSettings settings;
	
	ColorResetListener(WallpaperSettings settings) {
		this.settings = settings;
	}
	
	private void resetColor(String colorName, Editor prefEditor) {
		String colorSpec = ColorUtils.getResourceString(colorName +
				"_default");
		prefEditor.putString(colorName, colorSpec);
		PreferenceColor color =
			(PreferenceColor) settings.
			getPreferenceScreen().
			findPreference(colorName);
		color.setColor(colorSpec);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		Editor prefEditor = pref.
				getSharedPreferences().edit();
		resetColor("pref_lightcolor1", prefEditor);
		resetColor("pref_lightcolor2", prefEditor);
		resetColor("pref_lightcolor3", prefEditor);
		resetColor("pref_lightcolor4", prefEditor);
		// A single commit writes all four values together.
		prefEditor.commit();
		// Returning true reports the click as handled.
		return true;
	}
}
