package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A transparent view over the crop dialog's image. A drag that starts inside the frame moves the
 * frame; a pinch scales it.
 */
public class CropTouchLayer extends View {
	private final CropDialog dialog;
	private final ScaleGestureDetector scaleDetector;
	private CropFrameView frameView;
	/**
	 * Where the frame view sits in this layer: it is inset by the dialog's left and top margins.
	 */
	private int offsetX;
	private int offsetY;
	private boolean dragging = false;
	private float lastX;
	private float lastY;
	
	public CropTouchLayer(CropDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				frameView.scaleBy(detector.getScaleFactor());
				return true;
			}
		});
	}
	
	/**
	 * Sets the frame view (a CropFrameView) that this layer's gestures move and scale.
	 */
	public void setClickViewChild(View child) {
		frameView = (CropFrameView) child;
	}
	
	public void setMargins(int left, int top, int right, int bottom) {
		offsetX = left;
		offsetY = top;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(frameView == null || dialog.getImage() == null) return false;
		scaleDetector.onTouchEvent(event);
		float x = event.getX() - offsetX, y = event.getY() - offsetY;
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			RectF frame = frameView.getFrame();
			dragging = frame.contains(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragging) {frameView.moveBy(x - lastX, y - lastY);}
			break;
		default:
			// A second finger, a lift or a cancel ends the drag.
			dragging = false;
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
