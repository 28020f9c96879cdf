package valrarix._engine30;

/**
 * Velocities in random directions inside a cone around a direction, at random speeds.
 */
public class ConeEmissionShape extends EmissionShape {
	private final Vector3 direction = new Vector3();
	private final float minSpeed;
	private final float maxSpeed;
	/**
	 * Cosine of half the cone's opening angle.
	 */
	private final float minCos;
	private final Vector3 side = new Vector3();
	private final Vector3 across = new Vector3();
	
	/**
	 * @param offset where emission starts relative to the emitter; particles start where their
	 * emitter places them, so it does not change velocities.
	 * @param direction the cone's axis.
	 * @param angle the cone's opening angle in degrees.
	 */
	public ConeEmissionShape(Vector3 offset, Vector3 direction, float minSpeed, float maxSpeed,
			float angle) {
		this.direction.set(direction);
		this.direction.normalize();
		this.minSpeed = minSpeed;
		this.maxSpeed = maxSpeed;
		minCos = (float) Math.cos(Math.toRadians(angle * 0.5f));
		// Two axes across the cone: any vector not parallel to the axis, crossed with it.
		if(Math.abs(this.direction.z) < 0.9f) {
			side.set(-this.direction.y, this.direction.x, 0.0f);
		} else {
			side.set(0.0f, -this.direction.z, this.direction.y);
		}
		side.normalize();
		Vector3 d = this.direction;
		across.set(d.y * side.z - d.z * side.y, d.z * side.x - d.x * side.z, d.x * side.y - d.y * side.x);
	}
	
	@Override
	public void generate(Vector3 velocityOut) {
		// Uniform over the cone's cap: the cosine of the angle from the axis is uniform.
		float cos = MathUtil.randomRange(minCos, 1.0f);
		float sin = (float) Math.sqrt(Math.max(0.0f, 1.0f - cos * cos));
		double turn = MathUtil.randomRange(0.0f, (float) (2.0 * Math.PI));
		float a = sin * (float) Math.cos(turn);
		float b = sin * (float) Math.sin(turn);
		float speed = MathUtil.randomRange(minSpeed, maxSpeed);
		velocityOut.set((direction.x * cos + side.x * a + across.x * b) * speed,
				(direction.y * cos + side.y * a + across.y * b) * speed,
				(direction.z * cos + side.z * a + across.z * b) * speed);
	}
}
