package valrarix._engine30;

import android.view.View;

/**
 * Turns the crop dialog's image 90 degrees anticlockwise.
 */
public class CropRotateLeftListener implements View.OnClickListener {
	private final CropDialog dialog;
	
	public CropRotateLeftListener(CropDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		turn(dialog, -90);
	}
	
	/**
	 * Adds degrees to the dialog's rotation (kept in 0..270) and shows the image so. A frame that
	 * follows the image's ratio takes the turned image's ratio.
	 */
	static void turn(CropDialog dialog, int degrees) {
		dialog.rotation = ((dialog.rotation + degrees) % 360 + 360) % 360;
		dialog.cropView.setImageRotation(dialog.rotation);
		if(dialog.aspectRatio <= 0.0f && dialog.image != null) {
			float ratio = (float) dialog.image.getWidth() / (float) dialog.image.getHeight();
			dialog.currentAspectRatio = dialog.rotation % 180 == 0 ? ratio : 1.0f / ratio;
			dialog.frameView.setAspectRatio(dialog.currentAspectRatio);
		}
	}
}
