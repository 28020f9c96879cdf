/*
 * Builds an image-cropping dialog. A CropImageView is added to a RelativeLayout found by resource
 * name, and a CropFrameView and a CropTouchLayer are stacked over it, both sized to the image view
 * through alignment rules. Layout, ids, margins and buttons are all resolved by name at run time,
 * and each button gets a listener object holding this dialog. The requested aspect ratio decides
 * the frame's shape, falling back to the image's own ratio, or 1, when it is not positive.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class CropDialog extends Dialog {

	protected CropImageView cropView;
	protected CropFrameView frameView;
	protected Bitmap image = null;
	protected Bitmap cachedBitmap = null;
	/**
	 * The ratio as requested; zero or negative means "follow the image".
	 */
	protected float aspectRatio = 1.0f;
	/**
	 * The ratio actually given to the frame view.
	 */
	protected float currentAspectRatio = 1.0f;
	protected int rotation = 0;
	
	public CropDialog(Context context) {
		// Loads the layout and the frame drawable by their default resource names.
		this(context, context.getResources().getIdentifier("dialog_image_editor", "layout",
				context.getPackageName()),
				context.getResources().getDrawable(context.getResources().getIdentifier(
						"crop_frame", "drawable", context.getPackageName())), false, 0);
	}
	
	public CropDialog(Context context, int layoutId, Drawable cropFrameDrawable,
			boolean stripTitle, int theme) {
		super(context, theme);
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of it.
		if(stripTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(layoutId);
		// Runs after setContentView because setupViews finds its views in that content.
		setupViews(layoutId, cropFrameDrawable);
	}
	
	public Bitmap getImage() {return image;}
	
	public void setAspectRatio(final float aspectRatio) {
		this.aspectRatio = aspectRatio;
		if(this.aspectRatio > 0.0f) {
			currentAspectRatio = this.aspectRatio;
		} else if(image != null) {
			// The float casts avoid integer division. For an 800x600 image this gives 1.333, where
			// int division would give 1.
			currentAspectRatio = (float) image.getWidth() / (float) image.getHeight();
		} else {
			currentAspectRatio = 1.0f;
		}
		frameView.setAspectRatio(currentAspectRatio);
	}
	
	@SuppressLint("NewApi")
	protected void setupViews(final int layoutResId, final Drawable cropFrameDrawable) {
		
		Context context = getContext();
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		
		RelativeLayout imageLayout = (RelativeLayout) findViewById(res.getIdentifier(
				"dialog_image_editor_image_layout", "id", packageName));
		final int marginLeft = res.getDimensionPixelSize(
				res.getIdentifier("dialog_image_editor_margin_left", "dimen", packageName));
		final int marginRight = res.getDimensionPixelSize(
				res.getIdentifier("dialog_image_editor_margin_right", "dimen", packageName));
		final int marginTop = res.getDimensionPixelSize(
				res.getIdentifier("dialog_image_editor_margin_top", "dimen", packageName));
		final int marginBottom = res.getDimensionPixelSize(
				res.getIdentifier("dialog_image_editor_margin_bottom", "dimen", packageName));
		cropView = new CropImageView(context);
		// Probes ids upward from layoutResId + 1 until findViewById returns null. If +1 and +2 are
		// taken, the crop view gets +3. The frame and touch layer then align to that id.
		int nextId = layoutResId + 1;
		View candidate = findViewById(nextId);
		while(candidate != null) {
			nextId += 1;
			candidate = findViewById(nextId);
		}
		cropView.setId(nextId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		cropView.setLayoutParams(params);
		imageLayout.addView(cropView);
		frameView = new CropFrameView(context);
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable; the
		// NewApi lint suppression covers this branch.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			frameView.setBackgroundDrawable(cropFrameDrawable);
		} else {
			frameView.setBackground(cropFrameDrawable);
		}
		frameView.setAspectRatio(currentAspectRatio);
		// A 0x0 size with all four ALIGN rules makes the frame take the crop view's bounds, and
		// the margins then inset it.
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(0, 0);
		frameParams.leftMargin = marginLeft;
		frameParams.rightMargin = marginRight;
		frameParams.topMargin = marginTop;
		frameParams.bottomMargin = marginBottom;
		frameParams.addRule(RelativeLayout.ALIGN_LEFT, nextId);
		frameParams.addRule(RelativeLayout.ALIGN_RIGHT, nextId);
		frameParams.addRule(RelativeLayout.ALIGN_TOP, nextId);
		frameParams.addRule(RelativeLayout.ALIGN_BOTTOM, nextId);
		frameView.setLayoutParams(frameParams);
		imageLayout.addView(frameView);
		// Added last, so it sits on top of the image and frame and receives touches before them.
		CropTouchLayer touchLayer = new CropTouchLayer(this, context);
		touchLayer.setClickViewChild(frameView);
		touchLayer.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		RelativeLayout.LayoutParams touchLayerParams = new RelativeLayout.LayoutParams(0, 0);
		touchLayerParams.addRule(RelativeLayout.ALIGN_LEFT, nextId);
		touchLayerParams.addRule(RelativeLayout.ALIGN_RIGHT, nextId);
		touchLayerParams.addRule(RelativeLayout.ALIGN_TOP, nextId);
		touchLayerParams.addRule(RelativeLayout.ALIGN_BOTTOM, nextId);
		touchLayer.setLayoutParams(touchLayerParams);
		imageLayout.addView(touchLayer);
		Rect padding = new Rect();
		// The cast requires the frame drawable to be a NinePatchDrawable or null. Any other
		// drawable type throws ClassCastException here.
		NinePatchDrawable frameBackground = (NinePatchDrawable) frameView.getBackground();
		if(frameBackground != null) {frameBackground.getPadding(padding);}
		// Padding equals the nine-patch border plus the margins, so the image is drawn inside the
		// frame's visible edge.
		cropView.setPadding(padding.left + marginLeft, padding.top + marginTop,
				marginRight + padding.right, marginBottom + padding.bottom);

		// Each of these ids must exist in the layout, or the setOnClickListener calls below throw
		// NullPointerException.
		View rotateLeftButton = findViewById(res.getIdentifier("dialog_image_editor_rotate_ccw",
				"id", packageName));
		View rotateRightButton = findViewById(res.getIdentifier("dialog_image_editor_rotate_cw",
				"id", packageName));
		View helpButton = findViewById(res.getIdentifier("dialog_image_editor_help",
				"id", packageName));
		View cancelButton = findViewById(res.getIdentifier("dialog_image_editor_cancel",
				"id", packageName));
		View resetButton = findViewById(res.getIdentifier("dialog_image_editor_reset",
				"id", packageName));
		View okButton = findViewById(res.getIdentifier("dialog_image_editor_ok",
				"id", packageName));
		rotateLeftButton.setOnClickListener(new CropRotateLeftListener(this));
		rotateRightButton.setOnClickListener(new CropRotateRightListener(this));
		helpButton.setOnClickListener(new CropHelpListener(this, context, res, packageName));
		cancelButton.setOnClickListener(new CropCancelListener(this));
		resetButton.setOnClickListener(new CropResetListener(this));
		okButton.setOnClickListener(new CropOkListener(this));
	}
	
	/**
	 * Sets the image that will be presented inside the dialog.
	 */
	public void setImage(Bitmap image) {
		this.image = image;
		cropView.setImageBitmap(this.image);
		// A fixed positive ratio survives image changes; only the "follow the image" mode is
		// recomputed here.
		if(aspectRatio <= 0.0f) {
			if(this.image != null) {
				currentAspectRatio = (float) this.image.getWidth() / (float) this.image.getHeight();
			} else {
				currentAspectRatio = 1.0f;
			}
			frameView.setAspectRatio(currentAspectRatio);
		}
	}
	
	/**
	 * Gets the bitmap produced by the editor. It is released and cleared whenever
	 * the dialog is started.
	 */
	public Bitmap getCachedBitmap() {return cachedBitmap;}
	
	/**
	 * Sets the minimum scale allowed by the crop frame.
	 */
	public void setMinScale(final float minScale) {
		frameView.setMinScale(minScale);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Any reference to cachedBitmap kept from an earlier showing points at a recycled bitmap
		// after this runs.
		if(cachedBitmap != null) {cachedBitmap.recycle();}
		cachedBitmap = null;
	}
}
