package valrarix._engine30;

import java.util.ArrayList;

/**
 * The objects of a scene, updated and drawn in the order they were added.
 */
public class SceneGraph {
	private final ArrayList<SceneObject> objects = new ArrayList<SceneObject>();
	
	public void add(SceneObject object) {objects.add(object);}
	
	/**
	 * @return the first object of that name, or null.
	 */
	public SceneObject find(String name) {
		for(SceneObject object : objects) {
			if(name.equals(object.name)) return object;
		}
		return null;
	}
	
	public void update(float dt) {
		for(SceneObject object : objects) object.update(dt);
	}
	
	public void render(RenderContext context) {
		for(SceneObject object : objects) object.render(context);
	}
	
	public void loadResources(RenderContext context) {
		for(SceneObject object : objects) object.loadResources(context);
	}
}
