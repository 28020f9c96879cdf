package valrarix._engine30;

/**
 * A four-component value: a colour as r, g, b, a in x, y, z, w, or any other vec4 handed to a
 * shader.
 */
public class ParticleStyle {
	public float x;
	public float y;
	public float z;
	public float w;
	
	public ParticleStyle() {}
	
	public ParticleStyle(float r, float g, float b, float a) {
		set(r, g, b, a);
	}
	
	public void set(float r, float g, float b, float a) {
		x = r; y = g; z = b; w = a;
	}
	
	public void set(ParticleStyle s) {set(s.x, s.y, s.z, s.w);}
	
	/**
	 * Reads a stored colour, comma-separated floats "r,g,b" or "r,g,b,a" (alpha 1 when left out),
	 * each clamped to min..max. Colour preferences are stored in this form.
	 * @throws NumberFormatException when a part is not a number or there are fewer than three.
	 */
	public void setFromString(String spec, float min, float max) {
		String[] parts = spec.split(",");
		if(parts.length < 3) throw new NumberFormatException("Not a colour: " + spec);
		float[] values = {0f, 0f, 0f, 1f};
		for(int i = 0; i < parts.length && i < 4; i++) {
			values[i] = Math.max(min, Math.min(max, Float.parseFloat(parts[i].trim())));
		}
		set(values[0], values[1], values[2], values[3]);
	}
	
	/**
	 * out = a + (b - a) * t, per component. out may be a or b.
	 */
	public static void lerp(ParticleStyle out, ParticleStyle a, ParticleStyle b, float t) {
		out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t,
				a.w + (b.w - a.w) * t);
	}
}
