package valrarix._engine30;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives a scene from a GL thread: a new RenderContext and its resources for every new surface,
 * the surface's size, and one scene frame per GL frame.
 */
class SceneRenderer implements GLSurfaceView.Renderer {
	final Scene scene;
	
	SceneRenderer(Scene scene) {
		this.scene = scene;
	}
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// A new surface has a new GL context, so everything is loaded again.
		scene.renderer = new RenderContext();
		scene.loadResources();
	}
	
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		scene.setSize(width, height);
	}
	
	@Override
	public void onDrawFrame(GL10 unused) {
		scene.renderer.getClock().tick();
		scene.drawFrame();
	}
}
