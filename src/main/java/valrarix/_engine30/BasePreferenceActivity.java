package valrarix._engine30;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the app's settings screen. It only records the app context before the screen is built,
 * so preferences can read resources through Utility.
 */
public class BasePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utility.setContext(this);
		super.onCreate(savedInstanceState);
	}
}
