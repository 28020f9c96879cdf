package valrarix._engine30;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Models read for their tags (animation paths, impact points), loaded once from the assets' meshes
 * folder and kept.
 */
public class AnimationLibrary {
	private static final HashMap<String, MeshData> models = new HashMap<String, MeshData>();
	
	/**
	 * @throws IOException when the model is missing or cannot be read.
	 */
	public static synchronized MeshData get(String name) throws IOException {
		MeshData data = models.get(name);
		if(data == null) {
			data = read(name);
			models.put(name, data);
		}
		return data;
	}
	
	/**
	 * Reads meshes/NAME.tmdl from the assets, without keeping it.
	 * @throws IOException when the model is missing or cannot be read.
	 */
	static MeshData read(String name) throws IOException {
		MeshData data = Mesh.load(name, new ByteArrayInputStream(
				Utility.readAsset("meshes/" + name + ".tmdl")));
		if(data == null) throw new IOException("Cannot read model " + name);
		return data;
	}
}
