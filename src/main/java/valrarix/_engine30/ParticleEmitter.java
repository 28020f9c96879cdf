package valrarix._engine30;

/**
 * Spawns particles from a fixed pool while emitting and draws the live ones. Particle positions
 * are relative to the point the emitter is drawn at.
 */
public class ParticleEmitter {
	/**
	 * Seconds between spawns, varied by up to spawnVariance either way; 0 spawns all at once.
	 */
	public float spawnInterval = 0.0f;
	public float spawnVariance = 0.0f;
	/**
	 * Up to this many degrees of random tilt applied to each velocity by finishSpawn().
	 */
	public float spread = 0.0f;
	/**
	 * Up to this far of random horizontal offset applied to each start position by finishSpawn().
	 */
	public float jitter = 0.0f;
	public String textureName = "fire1";
	public String meshName = "plane_16x16";
	public String shaderName = "p_basic";
	public final ParticleStyle startColor = new ParticleStyle(1.0f, 1.0f, 1.0f, 1.0f);
	public final ParticleStyle endColor = new ParticleStyle(1.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * A colour ramp over the life, evenly spaced; when set it is used instead of start and end.
	 */
	public ParticleStyle[] colors = null;
	public boolean emitting = true;
	public final Particle[] particlePool;
	/**
	 * How many particles one spell of emitting sends out before emitting turns itself off; 0 for
	 * no limit.
	 */
	public int maxParticles = 0;
	/**
	 * The axis each particle spins about.
	 */
	public Vector3 rotationAxis = new Vector3(0.0f, 1.0f, 0.0f);
	/**
	 * Where the viewer is for the current draw, when the caller gives it.
	 */
	public Vector3 viewPosition = null;
	/**
	 * The mesh frame the particles are drawn with.
	 */
	public int frame = 0;
	private float spawnTimer = 0.0f;
	private int spawned = 0;
	private Particle spawning;
	
	public ParticleEmitter() {
		particlePool = new Particle[getMaxParticles()];
		for(int i = 0; i < particlePool.length; i++) {
			particlePool[i] = allocateParticle();
		}
	}
	
	/**
	 * The pool size.
	 */
	protected int getMaxParticles() {return 64;}
	
	/**
	 * Makes one pool entry.
	 */
	protected Particle allocateParticle() {return createParticle();}
	
	protected Particle createParticle() {return new Particle(this);}
	
	/**
	 * Spawns what is due while emitting, then moves the live particles. When the pool is full a
	 * spawn waits for a free particle.
	 */
	public void update(float dt) {
		if(emitting) {
			spawnTimer -= dt;
			while(emitting && spawnTimer <= 0.0f) {
				Particle p = freeParticle();
				if(p == null) break;
				setupParticle(p);
				p.activate();
				spawnTimer += Math.max(0.0f,
						spawnInterval + MathUtil.randomRange(-spawnVariance, spawnVariance));
				spawned++;
				if(maxParticles > 0 && spawned >= maxParticles) {
					emitting = false;
					spawned = 0;
				}
			}
			// A spawn that waits for a free particle does not pile up more.
			spawnTimer = Math.max(spawnTimer, 0.0f);
		}
		for(int i = 0; i < particlePool.length; i++) {
			if(particlePool[i].active) particlePool[i].update(dt);
		}
	}
	
	private Particle freeParticle() {
		for(int i = 0; i < particlePool.length; i++) {
			if(!particlePool[i].active) return particlePool[i];
		}
		return null;
	}
	
	/**
	 * Sets up a particle about to spawn, at the emitter's point. Subclasses add their own
	 * settings after calling this, then call finishSpawn().
	 */
	public void setupParticle(Particle particle) {
		initParticle(particle);
		spawning = particle;
	}
	
	/**
	 * Resets a particle to a still, unit-sized, white one at the origin living one second.
	 */
	public void initParticle(Particle p) {
		p.position.set(0.0f);
		p.velocity.set(0.0f);
		p.acceleration.set(0.0f);
		p.startVelocity.set(0.0f);
		p.endVelocity.set(0.0f);
		p.startSize.set(1.0f);
		p.endSize.set(1.0f);
		p.rotationX = 0.0f;
		p.rotationY = 0.0f;
		p.startRotation = 0.0f;
		p.endRotation = 0.0f;
		p.lifetime = 1.0f;
		p.alpha = 1.0f;
	}
	
	/**
	 * Applies spread and jitter to the particle set up last: its start and end velocities tilt
	 * together by a random angle within spread about a random horizontal axis, and its position
	 * moves by up to jitter along x and y.
	 */
	protected void finishSpawn() {
		Particle p = spawning;
		if(spread > 0.0f) {
			double angle = Math.toRadians(MathUtil.randomRange(-spread, spread));
			double heading = MathUtil.randomRange(0.0f, (float) (2.0 * Math.PI));
			tilt(p.startVelocity, angle, heading);
			tilt(p.endVelocity, angle, heading);
		}
		p.position.x += MathUtil.randomRange(-jitter, jitter);
		p.position.y += MathUtil.randomRange(-jitter, jitter);
	}
	
	/**
	 * Rotates v by angle about the horizontal axis at the given heading (Rodrigues' formula).
	 */
	private static void tilt(Vector3 v, double angle, double heading) {
		float kx = (float) Math.cos(heading);
		float ky = (float) Math.sin(heading);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float dot = kx * v.x + ky * v.y;
		float cx = ky * v.z;
		float cy = -kx * v.z;
		float cz = kx * v.y - ky * v.x;
		v.set(v.x * cos + cx * sin + kx * dot * (1 - cos), v.y * cos + cy * sin + ky * dot * (1 - cos),
				v.z * cos + cz * sin);
	}
	
	/**
	 * The emitter's colour at this point of a particle's life.
	 */
	void sampleColor(ParticleStyle out, float progress) {
		if(colors == null) {
			ParticleStyle.lerp(out, startColor, endColor, progress);
			return;
		}
		float position = progress * (colors.length - 1);
		int stop = Math.min((int) position, colors.length - 1);
		int next = Math.min(stop + 1, colors.length - 1);
		ParticleStyle.lerp(out, colors[stop], colors[next], position - stop);
	}
	
	/**
	 * Loads the mesh and texture the particles are drawn with.
	 */
	public void load(RenderContext context) {
		context.meshes.load(meshName, false);
		context.textures.load(textureName, false, false);
	}
	
	/**
	 * Sets GL state before drawing; does nothing by default.
	 */
	public void preRender(RenderContext context) {}
	
	/**
	 * Restores GL state after drawing; does nothing by default.
	 */
	public void postRender(RenderContext context) {}
	
	/**
	 * Hands the shader what every particle of one draw shares.
	 */
	protected void setupRenderState(RenderContext context) {
		context.getActiveShader().setUniform(6, rotationAxis);
	}
	
	/**
	 * Sets the shared render state, then binds the mesh's vertex attributes.
	 */
	protected void bindAttributes(RenderContext context, AttributeBinder binder, Mesh mesh) {
		setupRenderState(context);
		mesh.bindFrameAttributes(binder, frame, -1, 0.0f);
	}
	
	/**
	 * Undoes the draw's transform and GL state.
	 */
	protected void endRender(RenderContext context) {
		context.setTranslation(0.0f, 0.0f, 0.0f);
		postRender(context);
	}
	
	public void renderAt(RenderContext context, Vector3 position) {
		draw(context, position.x, position.y, position.z);
	}
	
	public void draw(RenderContext context, float x, float y, float z) {
		draw(context, x, y, z, null);
	}
	
	public void draw(RenderContext context, Vector3 cameraPosition) {
		draw(context, 0.0f, 0.0f, 0.0f, cameraPosition);
	}
	
	/**
	 * Draws the live particles at this offset.
	 * @param camera where the viewer is, or null.
	 */
	public void draw(RenderContext context, float x, float y, float z, Vector3 camera) {
		viewPosition = camera;
		preRender(context);
		Mesh mesh = context.meshes.get(meshName);
		AttributeBinder binder = context.shaders.get(shaderName);
		context.useShader(binder);
		binder.setUniform(15, 0);
		context.textures.bind(textureName);
		context.setTranslation(x, y, z);
		context.updateMatrices();
		context.commitState();
		bindAttributes(context, binder, mesh);
		for(int i = 0; i < particlePool.length; i++) {
			if(particlePool[i].active) particlePool[i].draw(context, binder, mesh);
		}
		mesh.unbindBuffers();
		endRender(context);
	}
}
