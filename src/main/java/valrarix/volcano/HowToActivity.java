/*
 * Sets the app package and, since isFree is false, the paid app-name string before BaseActivity's
 * onCreate runs with them.
 */
package valrarix.volcano;

import android.os.Bundle;

import valrarix._engine30.BaseActivity;

public class HowToActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		appPackage = "valrarix.volcano";
		isFree = false;
		if(isFree) {
			appNameResId = R.string.app_name;
		} else {
			appNameResId = R.string.app_name_paid;
		}
		super.onCreate(savedInstanceState);
	}
}
