/*
 * Wallpaper engine that turns a double tap into an eruption on the service's VolcanoScene; every
 * event is still passed on to the base engine.
 */
package valrarix.volcano;

import android.view.MotionEvent;

import valrarix._engine30.WallpaperEngine;

class WallpaperTouchEngine extends WallpaperEngine {
	
	final WallpaperService service;
	private long lastTapTime;

	WallpaperTouchEngine(WallpaperService service) {
		super(service);
		this.service = service;
	}

	@Override
    public void onTouchEvent(MotionEvent e) {
        switch(e.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// A second tap within 225 ms counts as a double tap
        	long eventTime = e.getDownTime();
        	if(eventTime - lastTapTime < 225) {
        		((VolcanoScene) service.scene).triggerErupt();
        	}
        	// Stored on every press, so a third quick tap counts as another double tap with the
        	// second.
        	lastTapTime = eventTime;
        	break;
        }
        // Runs for every action, not only ACTION_DOWN.
        super.onTouchEvent(e);
    }
}
