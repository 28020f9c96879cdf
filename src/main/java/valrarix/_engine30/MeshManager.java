package valrarix._engine30;

import java.io.IOException;
import java.util.HashMap;

/**
 * Loads models from the assets' meshes folder into GL buffers, once each.
 */
public class MeshManager {
	private final HashMap<String, Mesh> meshes = new HashMap<String, Mesh>();
	
	/**
	 * Loads meshes/NAME.tmdl unless it is loaded already.
	 * @throws IllegalStateException when the model is missing or cannot be read.
	 */
	public Mesh load(String name, boolean needsTangents) {
		Mesh mesh = meshes.get(name);
		if(mesh != null) return mesh;
		MeshData data;
		try {
			data = AnimationLibrary.read(name);
		} catch(IOException e) {
			throw new IllegalStateException("Cannot load mesh " + name, e);
		}
		mesh = new Mesh();
		mesh.uploadModel(data, needsTangents);
		meshes.put(name, mesh);
		return mesh;
	}
	
	/**
	 * Loads the mesh without tangents on first use.
	 */
	public Mesh get(String name) {return load(name, false);}
}
