package valrarix._engine30;

/**
 * One particle of an emitter's pool. Its velocity runs from startVelocity to endVelocity over its
 * lifetime; its size, spin and colour likewise run from start to end.
 */
public class Particle {
	private final ParticleEmitter emitter;
	public final Vector3 position = new Vector3();
	/**
	 * Set before activate(), a starting velocity; afterwards, the velocity of the last step.
	 */
	public final Vector3 velocity = new Vector3();
	/**
	 * A constant acceleration, set before activate().
	 */
	public final Vector3 acceleration = new Vector3();
	public final Vector3 startVelocity = new Vector3();
	public final Vector3 endVelocity = new Vector3();
	public final Vector3 startSize = new Vector3();
	public final Vector3 endSize = new Vector3();
	/**
	 * Fixed tilts about X and Y, in degrees.
	 */
	public float rotationX;
	public float rotationY;
	/**
	 * Spin about the emitter's rotation axis at the start and end of the life, in degrees.
	 */
	public float startRotation;
	public float endRotation;
	/**
	 * Seconds the particle lives.
	 */
	public float lifetime;
	public boolean active;
	/**
	 * Multiplies the alpha of the emitter's colour.
	 */
	public float alpha;
	protected float age;
	private final Vector3 size = new Vector3();
	private final Vector3 rotation = new Vector3();
	private final ParticleStyle color = new ParticleStyle();
	
	public Particle(ParticleEmitter emitter) {
		this.emitter = emitter;
	}
	
	public Vector3 getPosition() {return position;}
	
	/**
	 * Starts the life. A starting velocity and a constant acceleration change the velocity
	 * linearly over the life, so they are folded into the start and end velocities here.
	 */
	public void activate() {
		active = true;
		age = 0.0f;
		startVelocity.x += velocity.x;
		startVelocity.y += velocity.y;
		startVelocity.z += velocity.z;
		endVelocity.x += velocity.x + acceleration.x * lifetime;
		endVelocity.y += velocity.y + acceleration.y * lifetime;
		endVelocity.z += velocity.z + acceleration.z * lifetime;
	}
	
	/**
	 * Ages and moves the particle; it dies when its lifetime is over.
	 * @return whether it is still alive.
	 */
	public boolean update(float dt) {
		if(!active) return false;
		age += dt;
		if(age >= lifetime) {
			active = false;
			return false;
		}
		float progress = age / lifetime;
		updateMotion(dt, progress, age);
		position.x += velocity.x * dt;
		position.y += velocity.y * dt;
		position.z += velocity.z * dt;
		Vector3.lerp(size, startSize, endSize, progress);
		rotation.set(rotationX, rotationY, startRotation + (endRotation - startRotation) * progress);
		emitter.sampleColor(color, progress);
		color.w *= alpha;
		return true;
	}
	
	/**
	 * Sets velocity for this step.
	 * @param dt the step in seconds.
	 * @param progress how much of the life has passed, 0 to 1.
	 * @param age seconds lived.
	 */
	public void updateMotion(float dt, float progress, float age) {
		Vector3.lerp(velocity, startVelocity, endVelocity, progress);
	}
	
	/**
	 * Draws the bound mesh at the particle's place, size, spin and colour.
	 */
	public void draw(RenderContext context, AttributeBinder binder, Mesh mesh) {
		binder.setUniform(2, position);
		binder.setUniform(3, size);
		binder.setUniform(4, rotation);
		binder.setUniform(5, color);
		mesh.drawElements();
	}
}
