package valrarix.volcano;

class TrailParticle extends EmitterParticle {
	
	final FireTrailSystem system;
	final TrailLink node;

	public TrailParticle(FireTrailSystem effect) {
		super(effect);
		this.system = effect;
        // Each particle owns one link, created once and relinked on every respawn.
        node = new TrailLink(effect, this);
	}

}
