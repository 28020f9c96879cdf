package valrarix._engine30;

/**
 * A tag point of a model: for each of its frames a position, a forward and an up vector. An impact
 * tag faces along its forward vector; a path tag carries the path's colour in its up vector.
 */
public class AnimationFrame {
	public final int frameCount;
	private final float[] positions;
	private final float[] forwards;
	private final float[] ups;
	private String name;
	
	public AnimationFrame(int frameCount) {
		this.frameCount = frameCount;
		positions = new float[frameCount * 3];
		forwards = new float[frameCount * 3];
		ups = new float[frameCount * 3];
	}
	
	public void setPosition(float x, float y, float z, int frame) {put(positions, x, y, z, frame);}
	
	public void setForward(float x, float y, float z, int frame) {put(forwards, x, y, z, frame);}
	
	public void setUp(float x, float y, float z, int frame) {put(ups, x, y, z, frame);}
	
	public void setName(String name) {this.name = name;}
	
	public String getName() {return name;}
	
	/**
	 * @return a new vector holding the position of frame 0.
	 */
	public Vector3 getPosition() {
		Vector3 out = new Vector3();
		getPositionAt(out, 0);
		return out;
	}
	
	/**
	 * @return a new vector holding the forward direction of frame 0, the way the tag faces.
	 */
	public Vector3 getNormal() {
		return new Vector3(forwards[0], forwards[1], forwards[2]);
	}
	
	public void getPositionAt(Vector3 out, int frame) {
		out.set(positions[frame * 3], positions[frame * 3 + 1], positions[frame * 3 + 2]);
	}
	
	/**
	 * Blends the position from frame toward next.
	 */
	public void samplePosition(Vector3 out, int frame, int next, float blend) {
		out.set(mix(positions, frame, next, blend, 0), mix(positions, frame, next, blend, 1),
				mix(positions, frame, next, blend, 2));
	}
	
	/**
	 * Blends the colour, stored as RGB in the up vector, from frame toward next; alpha is 1.
	 */
	public void sampleColor(ParticleStyle out, int frame, int next, float blend) {
		out.set(mix(ups, frame, next, blend, 0), mix(ups, frame, next, blend, 1),
				mix(ups, frame, next, blend, 2), 1.0f);
	}
	
	private static void put(float[] values, float x, float y, float z, int frame) {
		values[frame * 3] = x;
		values[frame * 3 + 1] = y;
		values[frame * 3 + 2] = z;
	}
	
	private static float mix(float[] values, int frame, int next, float blend, int axis) {
		float a = values[frame * 3 + axis];
		return a + (values[next * 3 + axis] - a) * blend;
	}
}
