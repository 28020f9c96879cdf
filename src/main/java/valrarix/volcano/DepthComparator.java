package valrarix.volcano;

import valrarix._engine30.Particle;
import valrarix._engine30.Vector3;

import java.util.Comparator;

/**
 * Projects the horizontal direction of travel of a particle onto the
 * camera view direction to order particles by depth.
 */
class DepthComparator  
	  implements Comparator<Particle>
{
	final VolcanoSprayEmitter owner;
	private final Vector3 viewDirection;
	private final Vector3 scratchA;
	private final Vector3 scratchB;	
	
	DepthComparator(VolcanoSprayEmitter owner)
	{
		this.owner = owner;
		// Points along -y until updateViewDirection is first called.
		viewDirection = new Vector3(0.0f, -1.0f, 0.0f);
		scratchA = new Vector3();
		scratchB = new Vector3();
	}
	
	/**
	 * @return	returns -1 if p1 projects less far along the view direction
	 * 			than p2, 1 if further, otherwise 0.
	 */
	public int compareDepth(Particle p1, Particle p2)
	{
		// Only horizontal travel counts, so vertical speed never changes the order.
		scratchA.set(p1.velocity.x, p1.velocity.y, 0.0f);
		scratchA.normalize();
		scratchB.set(p2.velocity.x, p2.velocity.y, 0.0f);
		scratchB.normalize();
		
		return Float.compare(viewDirection.dot(scratchA), viewDirection.dot(scratchB));
	}
	
	public void updateViewDirection()
	{
		viewDirection.set(VolcanoScene.camera.getTarget());
		viewDirection.subtract(VolcanoScene.camera.getEye());
		// z is cleared so that camera height has no effect, which matches the comparator's
		// horizontal projection.
		viewDirection.z = 0.0f;
		viewDirection.normalize();
	}
	
	public boolean isFrontFacing(Particle p)
	{
		scratchA.set(p.velocity.x, p.velocity.y, 0.0f);
		scratchA.normalize();
		// A particle moving exactly across the view, with a dot product of 0, counts as
		// front-facing.
		return viewDirection.dot(scratchA) >= 0;
	}
	
	@Override
	public int compare(Particle p1, Particle p2)
	{
		return this.compareDepth(p1, p2);
	}
	
}
