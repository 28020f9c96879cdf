package valrarix.daycycle;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Places a minute of the local day among four light phases: 0 night, 1 dawn, 2 day, 3 dusk. Sunrise
 * and sunset are worked out from the location and the date with NOAA's solar equations, in local
 * minutes of the default TimeZone.
 * <p>
 * Dawn is a window of 2w minutes centred on sunrise and dusk one centred on sunset, with w = 60
 * (less when the day or the night is shorter than 120 minutes); day lies between them and night is
 * the rest. Each phase holds its own colour and spends its last w minutes (at most its whole length)
 * blending toward the next phase's colour, so the blended colour moves continuously night, dawn,
 * day, dusk, night. Where the sun does not rise all day it is night all day, where it does not set
 * it is day all day, both with blend 0.
 */
public class TimeOfDay {
	/**
	 * Minutes from sunrise to the end of dawn, and from sunset to the end of dusk.
	 */
	private static final double HALF_WINDOW = 60.0;
	private static final int MINUTES_PER_DAY = 24 * 60;
	/**
	 * Sun centre below the horizon at sunrise and sunset: refraction and the sun's radius.
	 */
	private static final double ZENITH = 90.833;
	
	/**
	 * Null for the running app, which takes today's date from the clock at each calculation.
	 */
	private final Calendar fixedDate;
	/**
	 * The equator at Greenwich until setLocation is called.
	 */
	private float latitude = 0.0f;
	private float longitude = 0.0f;
	private boolean sunCalculated = false;
	/**
	 * Local minute of sunrise, it may lie outside 0..1439 far from the time zone's meridian.
	 */
	private double sunrise;
	/**
	 * Minutes from sunrise to sunset: 0 where the sun stays down, 1440 where it stays up.
	 */
	private double dayLength;
	private int minuteOfDay = 0;
	private int phaseIndex = 0;
	private float phaseBlend = 0.0f;
	
	public TimeOfDay() {
		this(null);
	}
	
	/**
	 * For tests: sunrise and sunset are always worked out for the date of {@code date}.
	 */
	TimeOfDay(Calendar date) {
		fixedDate = date;
	}
	
	/**
	 * Works out sunrise and sunset for today's date at the new place and places the last minute
	 * given to setTime (midnight before the first call) again.
	 */
	public void setLocation(float lat, float lon) {
		latitude = lat;
		longitude = lon;
		calculateSun();
		updatePhase();
	}
	
	/**
	 * @param minuteOfDay minute of the local day, 0 to 1439 (others wrap)
	 * @param recalculate true works out sunrise and sunset again for today's date, as the date may
	 * have changed since the last calculation; false keeps those of the last calculation (it is done
	 * anyway if there was none)
	 */
	public void setTime(int minuteOfDay, boolean recalculate) {
		this.minuteOfDay = ((minuteOfDay % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY;
		if(recalculate || !sunCalculated) {
			calculateSun();
		}
		updatePhase();
	}
	
	/**
	 * 0 night, 1 dawn, 2 day, 3 dusk.
	 */
	public int getPhaseIndex() {return phaseIndex;}
	
	public int getNextPhaseIndex() {return (phaseIndex + 1) % 4;}
	
	/**
	 * 0 is the colour of getPhaseIndex, 1 that of getNextPhaseIndex.
	 */
	public float getPhaseBlend() {return phaseBlend;}
	
	/**
	 * NOAA's general solar position equations, evaluated at noon of the date.
	 */
	private void calculateSun() {
		Calendar date = fixedDate != null ? fixedDate : Calendar.getInstance();
		int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
		int daysInYear = date.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		// Fractional year in radians
		double g = 2.0 * Math.PI / daysInYear * (dayOfYear - 1);
		double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g)
				- 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g)
				- 0.040849 * Math.sin(2 * g));
		double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g)
				- 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
				- 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
		
		double lat = Math.toRadians(latitude);
		double cosHourAngle = Math.cos(Math.toRadians(ZENITH)) / (Math.cos(lat) * Math.cos(declination))
				- Math.tan(lat) * Math.tan(declination);
		if(!(cosHourAngle < 1.0)) {
			// The sun stays below the horizon (also taken for a NaN at a pole)
			dayLength = 0.0;
		} else if(cosHourAngle <= -1.0) {
			dayLength = MINUTES_PER_DAY;
		} else {
			// 4 minutes of time per degree
			dayLength = 8.0 * Math.toDegrees(Math.acos(cosHourAngle));
		}
		
		// The offset in force at local noon of that date, daylight saving included
		Calendar noon = (Calendar) date.clone();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		double offset = TimeZone.getDefault().getOffset(noon.getTimeInMillis()) / 60000.0;
		double solarNoon = 720.0 - 4.0 * longitude - equationOfTime + offset;
		sunrise = solarNoon - dayLength / 2.0;
		sunCalculated = true;
	}
	
	private void updatePhase() {
		if(dayLength <= 0.0 || dayLength >= MINUTES_PER_DAY) {
			phaseIndex = dayLength <= 0.0 ? 0 : 2;
			phaseBlend = 0.0f;
			return;
		}
		double w = Math.min(HALF_WINDOW, Math.min(dayLength, MINUTES_PER_DAY - dayLength) / 2.0);
		// Minutes since dawn began; the phases follow as dawn, day, dusk, night
		double s = minuteOfDay - (sunrise - w);
		s -= Math.floor(s / MINUTES_PER_DAY) * MINUTES_PER_DAY;
		double start;
		double end;
		if(s < 2.0 * w) {
			phaseIndex = 1;
			start = 0.0;
			end = 2.0 * w;
		} else if(s < dayLength) {
			phaseIndex = 2;
			start = 2.0 * w;
			end = dayLength;
		} else if(s < dayLength + 2.0 * w) {
			phaseIndex = 3;
			start = dayLength;
			end = dayLength + 2.0 * w;
		} else {
			phaseIndex = 0;
			start = dayLength + 2.0 * w;
			end = MINUTES_PER_DAY;
		}
		double ramp = Math.min(w, end - start);
		double blend = (s - (end - ramp)) / ramp;
		phaseBlend = (float) Math.max(0.0, Math.min(1.0, blend));
	}
}
