package valrarix._engine30;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;

/**
 * A daydream showing a scene full screen in a GL view, driven the way the wallpaper engine drives
 * it.
 */
public abstract class BaseDreamService extends DreamService {
	SceneRenderer renderer;
	private GLSurfaceView view;
	
	protected abstract Scene createScene();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Utility.setContext(this);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setFullscreen(true);
		renderer = new SceneRenderer(createScene());
		view = new GLSurfaceView(this);
		view.setEGLContextClientVersion(2);
		view.setRenderer(renderer);
		setContentView(view);
	}
	
	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		view.onResume();
	}
	
	@Override
	public void onDreamingStopped() {
		super.onDreamingStopped();
		view.onPause();
	}
}
