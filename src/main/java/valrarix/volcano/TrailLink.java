/*
 * Doubly linked node joining one TrailParticle into its FireTrailSystem's chain from oldest to
 * newest.
 */
package valrarix.volcano;

class TrailLink {
	
	final FireTrailSystem system;
	TrailLink next;
	TrailLink previous;
	final TrailParticle particle;

	public TrailLink(FireTrailSystem system, TrailParticle particle) {
		this.system = system;
		next = null;
		previous = null;
		this.particle = particle;
	}
}
