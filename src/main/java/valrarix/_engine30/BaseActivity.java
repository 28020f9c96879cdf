package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A how-to screen: a text telling how to set the app as live wallpaper and a button that opens
 * the system's live-wallpaper preview on the app's WallpaperService. Subclasses set the fields
 * below before calling onCreate.
 */
public class BaseActivity extends Activity {
	/**
	 * Package of the app; its WallpaperService is appPackage + ".WallpaperService".
	 */
	protected String appPackage;
	protected boolean isFree;
	/**
	 * String resource of the app name shown in the text.
	 */
	protected int appNameResId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.setContext(this);
		super.onCreate(savedInstanceState);
		// Engine code does not see the app's R, so the layout and its views are found by name.
		Resources res = getResources();
		String packageName = getPackageName();
		setContentView(res.getIdentifier("activity_howto", "layout", packageName));
		TextView text = (TextView) findViewById(res.getIdentifier("howto_message", "id",
				packageName));
		text.setText(getString(res.getIdentifier("howto_text", "string", packageName),
				getString(appNameResId)));
		View button = findViewById(res.getIdentifier("howto_button", "id", packageName));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(appPackage, appPackage + ".WallpaperService"));
				startActivity(intent);
			}
		});
	}
}
