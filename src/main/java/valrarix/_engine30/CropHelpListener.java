/*
 * Shows the help text on each click, in an alert with an OK button that only closes it; the text
 * is looked up by name among the given package's strings.
 */
package valrarix._engine30;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Shows the crop dialog's help text, the string dialog_image_editor_help_text of the app package.
 */
public class CropHelpListener implements View.OnClickListener {
	private final Context context;
	private final Resources res;
	private final String packageName;
	
	/**
	 * The dialog argument is not kept; only the context, resources and package name used to build
	 * the alert are.
	 */
	public CropHelpListener(CropDialog dialog, Context context, Resources res, String packageName) {
		this.context = context;
		this.res = res;
		this.packageName = packageName;
	}
	
	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(context)
				.setMessage(res.getString(res.getIdentifier("dialog_image_editor_help_text", "string",
						packageName)))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
