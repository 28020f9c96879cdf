/*
 * Settings screen that binds R.xml.settings to the WallpaperPrefs file and hooks the
 * default-colors button to a ColorResetListener.
 */
package valrarix.volcano;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import valrarix._engine30.BasePreferenceActivity;

public class WallpaperSettings extends BasePreferenceActivity {
	ColorResetListener colorResetListener;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Shows a long translation-credit toast every time the screen is created.
		Toast.makeText(this,
				"Перевод на русский:\nИван Примеров", Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);
        
        // The file name must be set before addPreferencesFromResource so the loaded preferences
        // read and write WallpaperPrefs.
        getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
        addPreferencesFromResource(R.xml.settings);
        
        //Default colors preference button click listener setup
        Preference defaultsButton = getPreferenceScreen().findPreference("pref_defaultcolors");
        colorResetListener = new ColorResetListener(this);
        defaultsButton.setOnPreferenceClickListener(colorResetListener);
    }
}
