package valrarix._engine30;

/**
 * A mutable three-component vector. Operations work in place and return nothing, so one vector can
 * be reused every frame.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;
	
	public Vector3() {}
	
	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}
	
	public void set(Vector3 v) {set(v.x, v.y, v.z);}
	
	public void set(float x, float y, float z) {
		this.x = x; this.y = y; this.z = z;
	}
	
	/**
	 * Sets all three components to one value.
	 */
	public void set(float value) {set(value, value, value);}
	
	public float dot(Vector3 v) {return x * v.x + y * v.y + z * v.z;}
	
	public void scale(float factor) {scale(factor, factor, factor);}
	
	public void scale(float sx, float sy, float sz) {
		x *= sx; y *= sy; z *= sz;
	}
	
	public void subtract(Vector3 v) {
		x -= v.x; y -= v.y; z -= v.z;
	}
	
	/**
	 * Scales to unit length; a zero vector stays zero.
	 */
	public void normalize() {
		float length = (float) Math.sqrt(dot(this));
		if(length > 0.0f) scale(1.0f / length);
	}
	
	/**
	 * out = a + (b - a) * t. out may be a or b.
	 */
	public static void lerp(Vector3 out, Vector3 a, Vector3 b, float t) {
		out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}
	
	/**
	 * out = a - b.
	 */
	public static void difference(Vector3 out, Vector3 a, Vector3 b) {
		out.set(a.x - b.x, a.y - b.y, a.z - b.z);
	}
	
	public static float dotProduct(Vector3 a, Vector3 b) {return a.dot(b);}
}
