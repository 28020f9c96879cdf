/*
 * Adds 90 degrees through the shared turn step, which wraps the rotation into 0..270, so 270
 * becomes 0.
 */
package valrarix._engine30;

import android.view.View;

/**
 * Turns the crop dialog's image 90 degrees clockwise.
 */
public class CropRotateRightListener implements View.OnClickListener {
	private final CropDialog dialog;
	
	public CropRotateRightListener(CropDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		CropRotateLeftListener.turn(dialog, 90);
	}
}
