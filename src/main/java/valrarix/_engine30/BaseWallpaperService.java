package valrarix._engine30;

/**
 * A live wallpaper showing one scene, made when the service is created and shared by its engines.
 */
public abstract class BaseWallpaperService extends android.service.wallpaper.WallpaperService {
	public Scene scene;
	
	protected abstract Scene createScene();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Utility.setContext(this);
		scene = createScene();
	}
}
