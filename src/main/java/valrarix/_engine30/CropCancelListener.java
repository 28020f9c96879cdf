package valrarix._engine30;

import android.view.View;

/**
 * Closes the crop dialog without a bitmap.
 */
public class CropCancelListener implements View.OnClickListener {
	private final CropDialog dialog;
	
	public CropCancelListener(CropDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.cachedBitmap = null;
		dialog.dismiss();
	}
}
