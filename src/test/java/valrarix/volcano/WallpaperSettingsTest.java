/*
 * Opens the settings activity and works it through its list rows and colour dialogs. Preferences
 * are read straight from the shared "WallpaperPrefs" file. The tests check the credit toast shown
 * on opening and that every expected key has a preference. They check that a colour dialog's three
 * seek bars start on the stored colour and that it saves only on the positive button. They also
 * check that the reset row restores the four day colours and leaves pref_lightcolor as it was.
 */
package valrarix.volcano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	/**
	 * Every key here must resolve through findPreference.
	 */
	private static final String[] KEYS = {"pref_cameraspeed", "pref_usetimeofday",
			"pref_superfastday", "pref_lightcolor1", "pref_lightcolor2", "pref_lightcolor3",
			"pref_lightcolor4", "pref_lightcolor", "pref_eruptdoubletap", "pref_defaultcolors"};
	/** VolcanoScene's initial light colours: night, dawn, day, dusk. */
	private static final String[] DAY_DEFAULTS = {"0.43,0.43,0.7", "0.61,0.52,0.65",
			"1.0,0.97,0.84", "0.61,0.22,0.22"};

	private WallpaperSettings settings;

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs",
				Context.MODE_PRIVATE);
	}

	private void open() {
		settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	/** Taps the preference's row in the settings list. */
	private Preference tap(String key) {
		// Idles the main looper before and after the click, so pending posts such as showing the
		// dialog run.
		shadowOf(Looper.getMainLooper()).idle();
		Preference pref = settings.findPreference(key);
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for(int i = 0; i < rows.getCount(); i++) {
			// Rows are matched by identity and clicked at their adapter position, with position
			// and id both i.
			if(rows.getItem(i) == pref) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return pref;
	}

	/**
	 * Walks the views depth-first and collects every SeekBar in view order.
	 */
	private static void findBars(View v, List<SeekBar> out) {
		if(v instanceof SeekBar) {
			out.add((SeekBar) v);
		} else if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findBars(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Opens the colour dialog, checks it starts on the shown colour, moves the bars, closes. */
	private void pick(String key, String shown, int[] rgb, int button) {
		AlertDialog dialog = (AlertDialog) ((DialogPreference) tap(key)).getDialog();
		List<SeekBar> bars = new ArrayList<>();
		findBars(dialog.getWindow().getDecorView(), bars);
		assertEquals(3, bars.size());
		String[] parts = shown.split(",");
		for(int i = 0; i < 3; i++) {
			// Bars use hundredths: "0.61,0.52,0.65" starts them at 61, 52 and 65.
			assertEquals(Math.round(Float.parseFloat(parts[i]) * 100), bars.get(i).getProgress());
			bars.get(i).setProgress(rgb[i]);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsCreditAndEveryKey() {
		open();
		// The activity shows a credit toast as it opens.
		assertEquals("Перевод на русский:\nИван Примеров", ShadowToast.getTextOfLatestToast());
		for(String key : KEYS) {
			assertNotNull(key, settings.findPreference(key));
		}
	}

	@Test
	public void pickedColourIsStoredAndShownOnlyOnOk() {
		open();
		Preference pref = settings.findPreference("pref_lightcolor2");
		assertEquals(DAY_DEFAULTS[1], pref.getSummary());
		// The negative button discards the change, so the stored value stays the default.
		pick("pref_lightcolor2", DAY_DEFAULTS[1], new int[]{10, 10, 10}, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(DAY_DEFAULTS[1], prefs().getString("pref_lightcolor2", null));
		// Progress 20, 40 and 60 is stored as "0.2,0.4,0.6", and the row's summary shows the same
		// text.
		pick("pref_lightcolor2", DAY_DEFAULTS[1], new int[]{20, 40, 60}, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0.2,0.4,0.6", prefs().getString("pref_lightcolor2", null));
		assertEquals("0.2,0.4,0.6", pref.getSummary());
	}

	@Test
	public void resetRestoresOnlyTheDayColours() {
		// Stored values go in before the activity opens, so the summaries show them rather than
		// the defaults.
		SharedPreferences.Editor editor = prefs().edit();
		for(int i = 1; i <= 4; i++) {
			editor.putString("pref_lightcolor" + i, "0.1,0.1,0.1");
		}
		editor.putString("pref_lightcolor", "0.3,0.3,0.3").commit();
		open();
		assertEquals("0.1,0.1,0.1", settings.findPreference("pref_lightcolor1").getSummary());
		// Tapping the reset row writes the defaults back and updates the summaries.
		tap("pref_defaultcolors");
		for(int i = 0; i < 4; i++) {
			String key = "pref_lightcolor" + (i + 1);
			assertEquals(DAY_DEFAULTS[i], prefs().getString(key, null));
			assertEquals(DAY_DEFAULTS[i], settings.findPreference(key).getSummary());
		}
		assertEquals("0.3,0.3,0.3", prefs().getString("pref_lightcolor", null));
	}
}
