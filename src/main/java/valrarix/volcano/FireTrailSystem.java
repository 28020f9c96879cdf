/*
 * Leaves a fire trail behind a moving source vector. At a fixed rate it spawns particles at points
 * interpolated between the source's previous and current positions. Each TrailParticle's TrailLink
 * joins a doubly linked list running from oldest to newest: initParticle appends to the newest
 * end, update drops expired nodes from the oldest end, and renderParticles walks the list in
 * either direction. hasActiveParticles reads that list rather than the pool.
 */
package valrarix.volcano;

import valrarix._engine30.AttributeBinder;
import valrarix._engine30.MathUtil;
import valrarix._engine30.Mesh;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.RenderContext;
import valrarix._engine30.Vector3;

public class FireTrailSystem extends BaseEmitter {
	
	/**
	 * Held by reference and read on every update, so moving the caller's vector moves the spawn
	 * point.
	 */
	private Vector3 source;
	public float lifetime = 1.0f;
	public float startSize = 1.0f;
	public float endSize = 1.0f;
	/**
	 * The source position at the end of the previous update, used as the start of the
	 * interpolation.
	 */
	private final Vector3 lastPosition = new Vector3();
	/**
	 * Time summed since setSource.
	 */
	private float time = 0.0f;
	/**
	 * The time of the most recent spawn slot, on the same clock as time.
	 */
	private float spawnTime = 0.0f;
	/**
	 * Elapsed time not yet turned into spawns; after each update it is at most spawnInterval.
	 */
	private float accumulator = 0.0f;
	private TrailLink newestNode = null;
	private TrailLink oldestNode = null;
	private boolean drawForward = true;

	public FireTrailSystem(float startSize, float endSize) {
		this.startSize = startSize;
		this.endSize = endSize;
		// 90 spawns per second, one every 11.1 ms. With the default lifetime the particles live
		// 0.6 s, so about 54 of the 84 pool slots are in use.
		spawnInterval = (1.0f / 90.0f);
        colors = new ParticleStyle[] {
                new ParticleStyle(2.0f, 2.0f, 1.5f, 0.7f),
                new ParticleStyle(0.5f, 0.25f, 0.25f, 0.4f),
                new ParticleStyle(0.05f, 0.05f, 0.05f, 0.1f)
        };
        textureName = "trail";
        shaderName = "firetrail";
        // Nothing spawns until emitting is switched on.
        emitting = false;
	}
	
	@Override
	protected int getMaxParticles() {return 84;}

	@Override
	public void update(final float dt) {
		if(source != null && this.emitting) {
			// Spawn at fixed intervals, interpolating between the last and current source position
			float lastTime = time;
			time += dt;
			accumulator += dt;
			// With dt = 0 the loop never runs, so the division below is never reached with a zero
			// divisor.
			while(accumulator > spawnInterval) {
				accumulator -= spawnInterval;
				spawnTime += spawnInterval;
				// The fraction of this frame at which the slot falls. For example, with dt = 1/30
				// s starting at time 0, the slots at 0.0111 s and 0.0222 s give ratios 1/3 and 2/3
				// from lastPosition toward source.
				float timeRatio = (spawnTime - lastTime) / dt;
				// Takes the first inactive particle. If all 84 are active, the spawn is dropped,
				// but spawnTime has already advanced.
				for(int i=0; i<particlePool.length; ++i) {
		            final Particle q = particlePool[i];
		            if(!q.active) {
			            initParticle(q);
			            q.activate();
			            Vector3.lerp(q.getPosition(), lastPosition, source, timeRatio);
			            break;
		            }
				}
			}
			// Saved so the next update interpolates from here.
			lastPosition.set(source);
		}
        // Removal only advances oldestNode, which relies on expired nodes being at the front.
        // Equal lifetimes and appending in spawn order keep them there.
        TrailLink curr = oldestNode;
        while(curr != null) {
        	TrailParticle p = curr.particle;
        	p.update(dt);
        	if(!p.active) {
        		// Delete node
        		oldestNode = curr.next;
        		if(curr.next != null) {
        			curr.next.previous = null;
        		}
        		// Removing the last node empties the list, so hasActiveParticles becomes false.
        		if(curr == newestNode) {
        			newestNode = null;
        		}
        	}
        	curr = curr.next;
        }
    }
    
    @Override
    public void initParticle(Particle particle) {
    	super.initParticle(particle);
	    particle.velocity.set(0f, 0f, 5f);
	    particle.acceleration.set(-1f, 0f, 5f);
	    particle.startSize.set(startSize);
	    // End size is 0.6 of endSize, and lifetime below is 0.6 of lifetime. The spin adds 3 to 6
	    // degrees, from 5 to 10 degrees times 0.6.
	    particle.endSize.set(endSize * 0.6f);
	    particle.startRotation = MathUtil.randomRange(0f, 360f);
	    particle.endRotation = particle.startRotation + MathUtil.randomRange(5f, 10f) * 0.6f;
	    particle.lifetime = lifetime * 0.6f;
	    // Handle node
	    TrailLink node = ((TrailParticle) particle).node;
        // A reused particle's node may still point at old neighbours, so next is cleared before
        // the node is appended as the newest.
        node.next = null;
        node.previous = newestNode;
        if(newestNode != null) {
        	newestNode.next = node;
        }
        newestNode = node;
        // For the first node in an empty list, it is both the oldest and the newest.
        if(oldestNode == null) {
        	oldestNode = node;
        }
    }
    
    @Override
    public void load(final RenderContext context) {
        super.load(context);
        context.shaders.load("firetrail", "firetrail_vs", "firetrail_ps");
    }
    
    /**
     * Resets the timing so the first update interpolates from v itself rather than from an old
     * position.
     */
    public void setSource(Vector3 v) {
    	source = v;
    	lastPosition.set(v);
    	time = 0.0f;
    	accumulator = 0.0f;
    	spawnTime = 0.0f;
    }
    
    /**
     * Forward draws oldest to newest, so the newest particle is drawn last.
     */
    public void setDrawForward(boolean drawForward) {this.drawForward = drawForward;}
    
    @Override
    protected Particle allocateParticle() {return createParticle();}
    
    @Override
    protected void setupRenderState(RenderContext context) {
    	super.setupRenderState(context);
    	// Passes the clock time to the active shader as uniform 33.
    	context.getActiveShader().setUniform(33, context.getClock().getTime());
    }
    
    @Override
    protected void renderParticles(RenderContext context) {
    	Mesh buffer = context.meshes.get(meshName);
    	AttributeBinder attr = context.shaders.get(shaderName);
        context.useShader(attr);
        context.textures.bind(textureName);
        context.updateMatrices();
        context.commitState();
        bindAttributes(context, attr, buffer);
        buffer.bindFrameAttributes(attr, frame, -1, 0.0f);
        TrailLink node;
        if(drawForward) {
        	node = oldestNode;
        } else {
        	node = newestNode;
        }
        // Follows next when drawing forward and previous when drawing backward, stopping at the
        // list end.
        while(node != null) {
        	node.particle.draw(context, attr, buffer);
        	if(drawForward) {
        		node = node.next;
        	} else {
        		node = node.previous;
        	}
        }
        buffer.unbindBuffers();
        endRender(context);
    }
    
    @Override
    public boolean hasActiveParticles() {
    	return (newestNode != null);
    }
    
    protected EmitterParticle createParticle() {return new TrailParticle(this);}
}
