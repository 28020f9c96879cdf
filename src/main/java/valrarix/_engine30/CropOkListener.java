package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps the framed part of the (turned) image, at the image's own resolution, as the dialog's
 * cached bitmap and closes the dialog.
 */
public class CropOkListener implements View.OnClickListener {
	private final CropDialog dialog;
	
	public CropOkListener(CropDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		Bitmap shown = dialog.cropView.getShownBitmap();
		dialog.cachedBitmap = null;
		if(shown != null) {
			Rect part = dialog.frameView.getFrameInImage(shown.getWidth(), shown.getHeight());
			Bitmap cropped = Bitmap.createBitmap(shown, part.left, part.top, part.width(), part.height());
			// createBitmap hands back the shown image itself for the whole of an immutable one; a copy
			// keeps it alive when the dialog recycles the cached bitmap.
			dialog.cachedBitmap = cropped != shown ? cropped : shown.copy(shown.getConfig(), false);
		}
		dialog.dismiss();
	}
}
