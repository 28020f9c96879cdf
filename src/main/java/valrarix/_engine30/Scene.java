package valrarix._engine30;

import android.content.Context;

/**
 * What a wallpaper or dream shows. The renderer hands it a RenderContext when its surface is
 * created, its size when the surface changes, and asks it for every frame.
 */
public abstract class Scene {
	/**
	 * The application context, already set when a subclass constructor runs.
	 */
	public final Context context;
	public RenderContext renderer;
	private int width;
	private int height;
	
	protected Scene() {
		context = Utility.context;
	}
	
	/**
	 * The wallpaper's scroll position, each 0 to 1.
	 */
	public abstract void onOffsetsChanged(float offsetX, float offsetY);
	
	/**
	 * Loads what the scene draws into the current renderer.
	 */
	public abstract void loadResources();
	
	public abstract void drawFrame();
	
	/**
	 * The frame rate the scene is made for.
	 */
	public int getFrameRate() {return 30;}
	
	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Width over height of the surface.
	 */
	public float getAspectRatio() {return (float) width / (float) height;}
	
	public boolean isLandscape() {return width > height;}
}
