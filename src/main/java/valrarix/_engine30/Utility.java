package valrarix._engine30;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TimeZone;

/**
 * Small helpers for buffers, half floats and the device's location, and the application context
 * that the engine's static lookups read.
 */
public class Utility {
	/**
	 * The application context, set by each entry point before it makes a scene or reads a resource.
	 */
	static Context context;
	
	public static void setContext(Context c) {
		Context app = c.getApplicationContext();
		context = (app != null) ? app : c;
	}
	
	/**
	 * Converts to an IEEE 754 half float, rounding the mantissa to nearest. Values too large become
	 * infinity and values too small become zero; NaN stays NaN.
	 */
	public static short floatToHalf(float value) {
		int bits = Float.floatToIntBits(value);
		int sign = (bits >>> 16) & 0x8000;
		int exponent = ((bits >>> 23) & 0xff) - 127 + 15;
		int mantissa = bits & 0x7fffff;
		if(exponent >= 0x1f) {
			// NaN keeps a mantissa bit; everything else too large is infinity.
			boolean nan = ((bits >>> 23) & 0xff) == 0xff && mantissa != 0;
			return (short) (sign | 0x7c00 | (nan ? 0x200 : 0));
		}
		if(exponent <= 0) {
			if(exponent < -10) return (short) sign;
			// Subnormal: shift the mantissa with its hidden bit into place.
			mantissa |= 0x800000;
			int shift = 14 - exponent;
			int half = mantissa >> shift;
			if(((mantissa >> (shift - 1)) & 1) != 0) half++;
			return (short) (sign | half);
		}
		int half = sign | (exponent << 10) | (mantissa >> 13);
		// Rounding may carry into the exponent, which is the correct next value.
		if((mantissa & 0x1000) != 0) half++;
		return (short) half;
	}
	
	/**
	 * Reads a whole file from the app's assets.
	 */
	static byte[] readAsset(String path) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for(int n = in.read(chunk); n > 0; n = in.read(chunk)) {
				out.write(chunk, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
	
	/**
	 * A direct buffer in native byte order, as GL needs it.
	 */
	public static ByteBuffer newByteBuffer(int size) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(size);
		buffer.order(ByteOrder.nativeOrder());
		return buffer;
	}
	
	/**
	 * The newest last known fix of the network, GPS and passive providers. Nothing is requested, so
	 * this never waits. Without a fix, or without the location permission, it returns the default:
	 * latitude 45 (north) and the central meridian of the default time zone (its raw offset times
	 * 15 degrees per hour), so sunrise and sunset fall at plausible local hours.
	 * @return {latitude, longitude} of the device in degrees.
	 */
	public static double[] getLocation(Context context) {
		Location newest = null;
		LocationManager manager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		if(manager != null) {
			String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
					LocationManager.PASSIVE_PROVIDER};
			for(String provider : providers) {
				Location location;
				try {
					location = manager.getLastKnownLocation(provider);
				} catch(SecurityException e) {
					// No location permission
					location = null;
				} catch(IllegalArgumentException e) {
					// The device has no such provider
					location = null;
				}
				if(location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		}
		if(newest == null) {
			double meridian = TimeZone.getDefault().getRawOffset() / 3600000.0 * 15.0;
			return new double[] {45.0, meridian};
		}
		return new double[] {newest.getLatitude(), newest.getLongitude()};
	}
}
