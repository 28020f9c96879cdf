package valrarix._engine30;

/**
 * The GL buffer ids of one animation frame of a mesh.
 */
public class FrameBuffers {
	final Mesh mesh;
	public int positionBufferId;
	public int normalBufferId;
	/**
	 * 0 when the frame has no tangents.
	 */
	public int tangentBufferId;
	
	public FrameBuffers(Mesh mesh) {
		this.mesh = mesh;
	}
}
