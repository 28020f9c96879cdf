/*
 * Plain JUnit tests of TimeOfDay at fixed dates, with Europe/Berlin set as the default zone before
 * each test and restored after it. They check the phases at a mid latitude, polar night and
 * midnight sun, and run a full-day sweep to check that index plus blend moves forward in small
 * steps.
 */
package valrarix.daycycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeOfDayTest {
	private static final int NIGHT = 0, DAWN = 1, DAY = 2, DUSK = 3;
	private TimeZone savedZone;
	
	@Before
	public void setUp() {
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}
	
	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}
	
	private static TimeOfDay at(float lat, float lon, int month, int day) {
		// Calendar months are zero-based constants; the date is fixed so results do not depend on
		// the clock.
		TimeOfDay t = new TimeOfDay(new GregorianCalendar(2024, month, day, 12, 0));
		t.setLocation(lat, lon);
		return t;
	}
	
	private static int phaseAt(TimeOfDay t, int hour, int minute) {
		// true recalculates the sun times on each call; with a fixed date they do not change.
		t.setTime(hour * 60 + minute, true);
		return t.getPhaseIndex();
	}
	
	/** Munich on 21 June 2024: sunrise 05:12, sunset 21:17 CEST. */
	@Test
	public void midLatitudeSummerFollowsSunriseAndSunset() {
		TimeOfDay t = at(48.14f, 11.58f, Calendar.JUNE, 21);
		assertEquals(NIGHT, phaseAt(t, 3, 0));
		assertEquals(DAY, phaseAt(t, 12, 0));
		assertEquals(DAWN, phaseAt(t, 5, 12));
		assertEquals(DUSK, phaseAt(t, 21, 17));
		// dusk starts an hour before sunset and ends an hour after it (+-3 min)
		assertEquals(DAY, phaseAt(t, 20, 13));
		assertEquals(DUSK, phaseAt(t, 20, 21));
		assertEquals(DUSK, phaseAt(t, 22, 13));
		assertEquals(NIGHT, phaseAt(t, 22, 21));
	}
	
	@Test
	public void farNorthInWinterIsNightAtTenWhileMidLatitudeIsDay() {
		assertEquals(DAY, phaseAt(at(48f, 11f, Calendar.DECEMBER, 21), 10, 0));
		// Tromso: polar night, the sun never rises
		TimeOfDay north = at(69.65f, 18.96f, Calendar.DECEMBER, 21);
		// At 69.65 north in late December the sun stays down, so dayLength is 0 and every minute
		// is night with blend 0.
		assertEquals(NIGHT, phaseAt(north, 10, 0));
		assertEquals(NIGHT, phaseAt(north, 12, 0));
		assertEquals(0f, north.getPhaseBlend(), 0f);
		// Early February the sun is up 09:30-14:26: still dawn at ten
		assertEquals(DAWN, phaseAt(at(69.65f, 18.96f, Calendar.FEBRUARY, 1), 10, 0));
	}
	
	@Test
	public void midnightSunIsDayAllDay() {
		TimeOfDay t = at(69.65f, 18.96f, Calendar.JUNE, 21);
		// With the sun above the horizon all day, dayLength is 1440: every minute is day, with
		// blend 0.
		assertEquals(DAY, phaseAt(t, 0, 30));
		assertEquals(0f, t.getPhaseBlend(), 0f);
	}
	
	/** Light position = index + blend goes round night, dawn, day, dusk once a day, in small steps. */
	@Test
	public void phasesAdvanceInOrderAndBlendIsContinuous() {
		// A northern, a southern and a near-polar latitude.
		for(float lat : new float[] {48f, -33.87f, 66f}) {
			TimeOfDay t = at(lat, 11f, Calendar.MARCH, 31);
			// Starts from minute 1439 so that the first step, to minute 0, is measured across
			// midnight.
			t.setTime(1439, true);
			double prev = t.getPhaseIndex() + t.getPhaseBlend();
			double travelled = 0;
			for(int m = 0; m < 1440; m++) {
				t.setTime(m, true);
				assertEquals((t.getPhaseIndex() + 1) % 4, t.getNextPhaseIndex());
				float blend = t.getPhaseBlend();
				assertTrue(blend >= 0f && blend <= 1f);
				double pos = t.getPhaseIndex() + blend;
				// Taken modulo 4, so going from dusk back to night counts as a small forward step
				// rather than -3.
				double step = ((pos - prev) % 4 + 4) % 4;
				// One minute moves the blend by 1/ramp, so this bound allows blend ramps as short
				// as 30 minutes.
				assertTrue("minute " + m + " step " + step, step <= 1.0 / 30);
				travelled += step;
				prev = pos;
			}
			// Steps summing to 4 mean exactly one round of the four phases.
			assertEquals(4.0, travelled, 1e-3);
		}
	}
}
