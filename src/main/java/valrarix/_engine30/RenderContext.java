package valrarix._engine30;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * What a scene draws with on one GL surface: its meshes, textures and shaders, the camera, the
 * active shader and the model transform.
 */
public class RenderContext {
	public final MeshManager meshes = new MeshManager();
	public final TextureManager textures = new TextureManager();
	public final ShaderManager shaders = new ShaderManager();
	private final Clock clock = new Clock();
	private Camera camera;
	private AttributeBinder activeShader;
	private final float[] model = new float[16];
	private final float[] modelViewProjection = new float[16];
	
	public RenderContext() {
		Matrix.setIdentityM(model, 0);
	}
	
	public void setCamera(Camera camera) {this.camera = camera;}
	
	/**
	 * Opaque drawing with depth test and depth writes, and no model transform.
	 */
	public void resetState() {
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDepthMask(true);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		setTranslation(0.0f, 0.0f, 0.0f);
	}
	
	public void useShader(AttributeBinder binder) {
		GLES20.glUseProgram(binder.program);
		activeShader = binder;
	}
	
	public AttributeBinder getActiveShader() {return activeShader;}
	
	/**
	 * Moves what is drawn next by this offset.
	 */
	public void setTranslation(float x, float y, float z) {
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, x, y, z);
	}
	
	/**
	 * Combines the camera's view-projection with the model transform.
	 */
	public void updateMatrices() {
		Matrix.multiplyMM(modelViewProjection, 0, camera.getViewProjectionMatrix().values, 0, model, 0);
	}
	
	/**
	 * Hands the matrices to the active shader.
	 */
	public void commitState() {
		activeShader.setUniformMatrix(0, modelViewProjection);
		activeShader.setUniformMatrix(1, model);
	}
	
	/**
	 * Draws frame 0 of the mesh with the active shader at the current transform.
	 */
	public void drawMesh(Mesh mesh) {
		updateMatrices();
		commitState();
		mesh.renderFrame(activeShader);
	}
	
	/**
	 * The render clock, ticked once a frame by the renderer.
	 */
	public Clock getClock() {return clock;}
}
