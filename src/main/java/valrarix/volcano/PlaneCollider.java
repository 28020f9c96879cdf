package valrarix.volcano;

import valrarix._engine30.Vector3;

/**
 * A sloped collision object defined by an origin, a height and a slope.
 * Particles colliding with it are moved back and have their velocity
 * reflected off the sloped surface.
 */
public class PlaneCollider extends Collider {
    
    /**
     * The collider origin, specified in world space.
     */
    public final Vector3 origin = new Vector3();
    
    /**
     * The z axis height offset used in calculating collisions.
     */
    private float height = 0.0f;
    
    /**
     * The cosine threshold below which no collision is detected (compared against dot products).
     */
    private float cosThreshold = 0.0f;
    
    /**
     * The slope divided by the height.
     */
    private float slope = 0.0f;
    
    /**
     * The axis used for the angle test, pointing along the negative z axis.
     */
    private final Vector3 normal = new Vector3(0.0f, 0.0f, -1.0f);
    
    /**
     * A vec3 buffer for doing repetitive operations on.
     */
    private final Vector3 scratch = new Vector3();
    
    /**
     * Sets the height and slope of this collider and derives the collision
     * angle threshold from them.
     * 
     * @param height The height offset.
     * @param slope The slope, relative to the height.
     */
    public void setHeightAndSlope(final float height, final float slope) {
        // Height must be nonzero. For example, height 2 and slope 1 give slope 0.5 and
        // cosThreshold = cos(atan 0.5) ≈ 0.894, a cone of about 26.6 degrees.
        this.height = height;
        this.slope = slope / height;
        cosThreshold = (float) Math.cos(Math.atan(this.slope));
    }
    /**
     * Checks a particle against this collider. If it collides, its position is
     * moved back by one 60 Hz step of its velocity and its velocity is reflected
     * off the surface.
     * 
     * @param position A vec3 buffer containing the current particle position in
     * world space.
     * @param velocity A vec3 buffer containing the current particle velocity
     * vector in world space. It is reflected on collision.
     * @return true if a collision was detected and resolved, false otherwise.
     */
    @Override
    public boolean collide(final Vector3 position, final Vector3 velocity) {
        Vector3.difference(scratch, position, origin);
        // Points below the origin never collide.
        if(scratch.z < 0.0f) return false;
        // Measured from the apex, height above the origin. A hit is a direction inside the cone
        // around the downward axis.
        scratch.z -= height;
        
        scratch.normalize();
        if(Vector3.dotProduct(normal, scratch) < cosThreshold) return false;

        // Rebuilds the surface normal as the horizontal direction away from the axis, tilted by
        // slope.
        scratch.z = 0.0f;
        scratch.normalize();
        scratch.z = slope;
        scratch.normalize();
        
        //Shift position
        position.x -= velocity.x * 1.0 / 60.0;
        position.y -= velocity.y * 1.0 / 60.0;
        position.z -= velocity.z * 1.0 / 60.0;
        
        //Reflect velocity
        reflect(velocity, velocity, scratch);
        
        return true;
    }
}
