/*
 * Robolectric tests of Utility.getLocation: the newest last known fix across providers is used,
 * and without any fix the fallback is 45 north at the default time zone's meridian.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityLocationTest {
	private static Location fix(String provider, double lat, double lon, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(time);
		return location;
	}
	
	@Test
	public void newestFixOfAnyProviderWins() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				fix(LocationManager.NETWORK_PROVIDER, 10.0, 20.0, 1000L));
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				fix(LocationManager.GPS_PROVIDER, 48.5, 11.5, 2000L));
		// The GPS time of 2000 is newer than the network time of 1000, so the GPS fix wins even
		// though network is asked first.
		assertArrayEquals(new double[] {48.5, 11.5}, Utility.getLocation(context), 1e-9);
	}
	
	@Test
	public void withoutFixDefaultsToTimeZoneMeridianAt45North() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			// Tokyo's raw offset of 9 hours times 15 degrees per hour gives 135.
			assertArrayEquals(new double[] {45.0, 135.0},
					Utility.getLocation(RuntimeEnvironment.getApplication()), 1e-9);
		} finally {
			// The default time zone is JVM wide, so it is restored even when the assertion fails.
			TimeZone.setDefault(saved);
		}
	}
}
