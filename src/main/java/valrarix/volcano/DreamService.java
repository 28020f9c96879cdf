/*
 * Daydream service whose scene is a new VolcanoScene returned by createScene.
 */
package valrarix.volcano;

import valrarix._engine30.BaseDreamService;
import valrarix._engine30.Scene;

public class DreamService extends BaseDreamService {
	
	@Override
	protected Scene createScene() {return new VolcanoScene();}
}
