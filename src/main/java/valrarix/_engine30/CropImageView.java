package valrarix._engine30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Shows the crop dialog's image turned by a multiple of 90 degrees. The view keeps the image's
 * aspect ratio and the image fills the area inside the padding exactly, so a point there maps to
 * image pixels by plain scaling.
 */
public class CropImageView extends ImageView {
	private Bitmap source;
	/**
	 * The bitmap on screen: source itself, or a turned copy of it.
	 */
	private Bitmap shown;
	private int degrees = 0;
	
	public CropImageView(Context context) {
		super(context);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_XY);
	}
	
	/**
	 * Sets the unturned image; it is shown turned by the current rotation.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		source = bitmap;
		show();
	}
	
	/**
	 * Turns the shown image clockwise by degrees (a multiple of 90) from the unturned image.
	 */
	void setImageRotation(int degrees) {
		this.degrees = degrees;
		show();
	}
	
	Bitmap getShownBitmap() {return shown;}
	
	private void show() {
		shown = source;
		if(source != null && degrees % 360 != 0) {
			Matrix turn = new Matrix();
			turn.setRotate(degrees);
			shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, false);
		}
		super.setImageBitmap(shown);
	}
}
