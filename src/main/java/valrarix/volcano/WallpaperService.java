/*
 * Live wallpaper service whose scene is a VolcanoScene from createVolcanoScene, which subclasses
 * can override. Its engine receives touch events.
 */
package valrarix.volcano;

import valrarix._engine30.BaseWallpaperService;
import valrarix._engine30.Scene;

public class WallpaperService extends BaseWallpaperService {

    @Override
    protected Scene createScene() {
		return createVolcanoScene();
	}
    
    protected VolcanoScene createVolcanoScene() {
    	return new VolcanoScene();
    }

    @Override
    public Engine onCreateEngine() {
        final WallpaperTouchEngine e = new WallpaperTouchEngine(this);
        // Touch delivery must be on for WallpaperTouchEngine to see taps.
        e.setTouchEventsEnabled(true);
        return e;
    }
}
