package valrarix._engine30;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper engine that draws its service's scene on a GL surface: it hands the scene its
 * surface, its frames and the wallpaper's scroll offsets, and pauses while hidden.
 */
public class WallpaperEngine extends WallpaperService.Engine {
	private final BaseWallpaperService service;
	final SceneRenderer renderer;
	private EngineSurfaceView view;
	
	/**
	 * A GLSurfaceView drawing into the engine's surface instead of a window of its own.
	 */
	private class EngineSurfaceView extends GLSurfaceView {
		EngineSurfaceView(Context context) {
			super(context);
		}
		
		@Override
		public SurfaceHolder getHolder() {return getSurfaceHolder();}
		
		void destroy() {super.onDetachedFromWindow();}
	}
	
	public WallpaperEngine(BaseWallpaperService service) {
		service.super();
		this.service = service;
		renderer = new SceneRenderer(service.scene);
	}
	
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		view = new EngineSurfaceView(service);
		view.setEGLContextClientVersion(2);
		view.setRenderer(renderer);
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if(visible) {
			view.onResume();
		} else {
			view.onPause();
		}
	}
	
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		service.scene.onOffsetsChanged(xOffset, yOffset);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		view.destroy();
	}
}
