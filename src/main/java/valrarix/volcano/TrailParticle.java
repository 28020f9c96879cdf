/*
 * Emitter particle owning one TrailLink, made once here and reused across respawns.
 */
package valrarix.volcano;

class TrailParticle extends EmitterParticle {
	
	final FireTrailSystem system;
	final TrailLink node;

	public TrailParticle(FireTrailSystem system) {
		super(system);
		this.system = system;
        node = new TrailLink(system, this);
	}

}
