package valrarix._engine30;

/**
 * A thing in the scene at a position: a mesh drawn with a texture, shader and colour when it has a
 * meshName, and a particle emitter drawn at that position when it has one.
 */
public class SceneObject {
	public String name;
	public final Vector3 position = new Vector3();
	public ParticleEmitter emitter;
	public String meshName;
	public String textureName;
	public String shaderName;
	private final ParticleStyle color = new ParticleStyle(1.0f, 1.0f, 1.0f, 1.0f);
	
	public void update(float dt) {
		if(emitter != null) emitter.update(dt);
	}
	
	public void render(RenderContext context) {
		if(meshName != null) {
			AttributeBinder binder = context.shaders.get(shaderName);
			context.useShader(binder);
			binder.setUniform(15, 0);
			context.textures.bind(textureName);
			binder.setUniform(5, color);
			context.setTranslation(position.x, position.y, position.z);
			context.drawMesh(context.meshes.get(meshName));
			context.setTranslation(0.0f, 0.0f, 0.0f);
		}
		if(emitter != null) emitter.draw(context, position.x, position.y, position.z);
	}
	
	public void loadResources(RenderContext context) {
		if(meshName != null) {
			context.meshes.load(meshName, false);
			context.textures.load(textureName, false, false);
		}
		if(emitter != null) emitter.load(context);
	}
	
	/**
	 * The colour the mesh is tinted with.
	 */
	public void setColor(ParticleStyle color) {this.color.set(color);}
}
