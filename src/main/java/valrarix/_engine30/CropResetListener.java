package valrarix._engine30;

import android.view.View;

/**
 * Undoes the rotation and brings the frame back to its largest size, centred.
 */
public class CropResetListener implements View.OnClickListener {
	private final CropDialog dialog;
	
	public CropResetListener(CropDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		CropRotateLeftListener.turn(dialog, -dialog.rotation);
		dialog.frameView.reset();
	}
}
