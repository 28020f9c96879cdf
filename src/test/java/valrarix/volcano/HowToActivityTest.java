/*
 * Checks the how-to screen. Its message is howto_text filled with the paid app's name, and its
 * button starts the live-wallpaper chooser preselecting this package's WallpaperService.
 * Robolectric records started activities, so the intent is read back from the shadow.
 */
package valrarix.volcano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToActivityTest {

	@Test
	public void namesPaidAppAndOpensChooserOnOurService() {
		// setup() runs create, start and resume, so the views exist.
		HowToActivity activity = Robolectric.buildActivity(HowToActivity.class).setup().get();
		TextView text = activity.findViewById(R.id.howto_message);
		assertEquals(activity.getString(R.string.howto_text,
				activity.getString(R.string.app_name_paid)), text.getText().toString());

		activity.findViewById(R.id.howto_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The component must match the package and the fully qualified class exactly.
		assertEquals(new ComponentName("valrarix.volcano", "valrarix.volcano.WallpaperService"),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}
}
