package valrarix._engine30;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The crop frame over the image. The dialog lays this view over the image so that the area inside
 * its padding (the frame drawable's padding) is the image; the frame is a rectangle of the given
 * aspect ratio kept inside that area, and the background drawable is drawn around it.
 */
public class CropFrameView extends View {
	private float aspectRatio = 1.0f;
	private float minScale = 0.0f;
	/**
	 * The frame's size as a fraction of the largest frame of the ratio that fits the image.
	 */
	private float scale = 1.0f;
	/**
	 * The frame's centre as a fraction of the image width and height.
	 */
	private float centerX = 0.5f;
	private float centerY = 0.5f;
	
	public CropFrameView(Context context) {
		super(context);
	}
	
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		invalidate();
	}
	
	/**
	 * Sets the smallest scale pinching may reach, 1 being the largest frame that fits the image.
	 */
	public void setMinScale(float minScale) {
		this.minScale = minScale;
		scaleBy(1.0f);
	}
	
	/**
	 * Brings the frame back to the largest size, centred.
	 */
	void reset() {
		scale = 1.0f;
		centerX = 0.5f;
		centerY = 0.5f;
		invalidate();
	}
	
	private float areaWidth() {return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());}
	
	private float areaHeight() {return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());}
	
	/**
	 * Returns the frame in this view's coordinates, inside the image area.
	 */
	RectF getFrame() {
		return place(getPaddingLeft(), getPaddingTop(), areaWidth(), areaHeight());
	}
	
	/**
	 * Returns the frame in pixels of an image of the given size (the image that fills the area),
	 * at least one pixel wide and high.
	 */
	Rect getFrameInImage(int imageWidth, int imageHeight) {
		RectF frame = place(0, 0, imageWidth, imageHeight);
		int left = Math.min(imageWidth - 1, Math.round(frame.left));
		int top = Math.min(imageHeight - 1, Math.round(frame.top));
		return new Rect(left, top, Math.min(imageWidth, Math.max(left + 1, Math.round(frame.right))),
				Math.min(imageHeight, Math.max(top + 1, Math.round(frame.bottom))));
	}
	
	/**
	 * Places the frame in an image area of w by h at (left, top).
	 */
	private RectF place(float left, float top, float w, float h) {
		float frameWidth = Math.min(w, h * aspectRatio) * scale;
		float frameHeight = Math.min(h, w / aspectRatio) * scale;
		float x = left + Math.max(frameWidth / 2, Math.min(w - frameWidth / 2, centerX * w));
		float y = top + Math.max(frameHeight / 2, Math.min(h - frameHeight / 2, centerY * h));
		return new RectF(x - frameWidth / 2, y - frameHeight / 2, x + frameWidth / 2, y + frameHeight / 2);
	}
	
	/**
	 * Moves the frame by (dx, dy) pixels, stopping at the image edges.
	 */
	void moveBy(float dx, float dy) {
		RectF frame = getFrame();
		keepCentre(frame.centerX() + dx, frame.centerY() + dy);
	}
	
	/**
	 * Scales the frame by factor, between the minimum scale and the largest frame.
	 */
	void scaleBy(float factor) {
		scale = Math.min(1.0f, Math.max(minScale, scale * factor));
		RectF frame = getFrame();
		keepCentre(frame.centerX(), frame.centerY());
	}
	
	/**
	 * Stores a centre given in view coordinates, then the one the frame really takes inside the image.
	 */
	private void keepCentre(float x, float y) {
		if(areaWidth() <= 0 || areaHeight() <= 0) return;
		centerX = (x - getPaddingLeft()) / areaWidth();
		centerY = (y - getPaddingTop()) / areaHeight();
		RectF frame = getFrame();
		centerX = (frame.centerX() - getPaddingLeft()) / areaWidth();
		centerY = (frame.centerY() - getPaddingTop()) / areaHeight();
		invalidate();
	}
	
	/**
	 * Draws only the background, around the frame: the drawable's padding is its border.
	 */
	@Override
	public void draw(Canvas canvas) {
		Drawable border = getBackground();
		if(border == null) return;
		Rect padding = new Rect();
		border.getPadding(padding);
		RectF frame = getFrame();
		border.setBounds(Math.round(frame.left) - padding.left, Math.round(frame.top) - padding.top,
				Math.round(frame.right) + padding.right, Math.round(frame.bottom) + padding.bottom);
		border.draw(canvas);
	}
}
