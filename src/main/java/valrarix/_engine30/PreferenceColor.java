package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour preference. The value is stored as the string ParticleStyle.setFromString reads,
 * "r,g,b" with each channel in 0..1, e.g. "0.43,0.43,0.7". The summary shows that string and the
 * icon is a swatch of the colour. The dialog has one SeekBar per channel in steps of 0.01, so the
 * two-decimal defaults survive a round trip unchanged.
 */
public class PreferenceColor extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final int STEPS = 100;
	private String color = "1.0,1.0,1.0";
	private final SeekBar[] bars = new SeekBar[3];
	private View preview;

	public PreferenceColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the given colour at once in the summary and the swatch; the dialog opens on it. It does
	 * not store it: callers that reset colours write the preference themselves.
	 */
	public void setColor(String spec) {
		color = spec;
		setSummary(spec);
		GradientDrawable swatch = new GradientDrawable();
		final int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
		swatch.setSize(size, size);
		swatch.setColor(toArgb(spec));
		setIcon(swatch);
	}

	/**
	 * The colour as an opaque ARGB int, parsed and clamped by ParticleStyle.
	 */
	private static int toArgb(String spec) {
		ParticleStyle c = new ParticleStyle();
		c.setFromString(spec, 0f, 1f);
		return Color.rgb(Math.round(c.x * 255f), Math.round(c.y * 255f), Math.round(c.z * 255f));
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if(restorePersistedValue) {
			setColor(getPersistedString(color));
		} else {
			persistString((String) defaultValue);
			setColor((String) defaultValue);
		}
	}

	@Override
	protected View onCreateDialogView() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * context.getResources().getDisplayMetrics().density));
		ParticleStyle c = new ParticleStyle();
		c.setFromString(color, 0f, 1f);
		final float[] channels = {c.x, c.y, c.z};
		for(int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(STEPS);
			bars[i].setProgress(Math.round(channels[i] * STEPS));
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		preview.setBackgroundColor(toArgb(color));
		return layout;
	}

	/**
	 * The colour the bars show, in the stored form.
	 */
	private String barsToString() {
		return (bars[0].getProgress() / (float) STEPS) + "," + (bars[1].getProgress() / (float) STEPS)
				+ "," + (bars[2].getProgress() / (float) STEPS);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult) {
			final String value = barsToString();
			if(callChangeListener(value)) {
				persistString(value);
				setColor(value);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(toArgb(barsToString()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
