/*
 * Robolectric tests that drive a crop dialog through its touch layer and its buttons, then check
 * the crop frame's geometry, the pinch limit, rotation, reset and the bitmap made on OK. setUp
 * shows the dialog over a 200x100 image with a red left half and a blue right half, and lays the
 * window out at 1000x1000 so the views have sizes. touch() sends pointer events given in frame
 * view coordinates to the touch layer, and click() presses buttons found by resource name.
 */
package valrarix._engine30;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropDialogTest {
	private CropDialog dialog;
	private CropTouchLayer layer;
	/**
	 * Event time of the last sent touch; each touch() adds 20 ms, so the events of a gesture keep
	 * their order.
	 */
	private long time;

	/** A 200x100 image, red left half, blue right half, in a laid out dialog. */
	@Before
	public void setUp() {
		dialog = new CropDialog(Robolectric.buildActivity(Activity.class).setup().get());
		Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		for(int x = 100; x < 200; x++) for(int y = 0; y < 100; y++) image.setPixel(x, y, Color.BLUE);
		dialog.setImage(image);
		dialog.setAspectRatio(1.0f);
		dialog.show();
		// Runs what show() posted to the main looper before the window is measured.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View decor = dialog.getWindow().getDecorView();
		// Measures and lays out the decor by hand at exactly 1000x1000, so the frame view and the
		// layer get the sizes that area() and touch() read.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1000, 1000);
		ViewGroup parent = (ViewGroup) dialog.frameView.getParent();
		// The touch layer is a sibling of the frame view; if there were several, the last one
		// found would be used, and with none, layer stays null.
		for(int i = 0; i < parent.getChildCount(); i++) {
			if(parent.getChildAt(i) instanceof CropTouchLayer) layer = (CropTouchLayer) parent.getChildAt(i);
		}
	}

	private RectF frame() {return dialog.frameView.getFrame();}

	/**
	 * The frame view's content box without its padding, in the frame view's own coordinates; the
	 * frame is expected to stay inside it.
	 */
	private RectF area() {
		View f = dialog.frameView;
		return new RectF(f.getPaddingLeft(), f.getPaddingTop(), f.getWidth() - f.getPaddingRight(),
				f.getHeight() - f.getPaddingBottom());
	}

	/** Sends a touch with pointers at (x, y) pairs given in frame view coordinates. */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for(int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Both views share a parent, so adding the frame view's offset and subtracting the
			// layer's turns frame view coordinates into layer coordinates. With the frame view at
			// left 40 and the layer at 0, x = 10 is sent as 50.
			coords[i].x = xy[2 * i] + dialog.frameView.getLeft() - layer.getLeft();
			coords[i].y = xy[2 * i + 1] + dialog.frameView.getTop() - layer.getTop();
		}
		// Down time stays 0 for every event, and each pointer id is the position of its pair in
		// xy: 0, 1 and so on.
		layer.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Looks the view id up by name in the dialog's package at run time.
	 */
	private void click(String name) {
		dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id",
				dialog.getContext().getPackageName())).performClick();
	}

	@Test
	public void frameFollowsRatioAndDragStaysInside() {
		RectF area = area(), f = frame();
		assertTrue(area.width() > 0);
		assertEquals(area.height(), f.height(), 0.01f);
		assertEquals(f.width(), f.height(), 0.01f);
		assertEquals(area.centerX(), f.centerX(), 0.01f);
		// Ratio 0 is expected to give the frame the area's own width to height ratio.
		dialog.setAspectRatio(0.0f);
		assertEquals(area.width() / area.height(), frame().width() / frame().height(), 0.01f);
		dialog.setAspectRatio(1.0f);
		// This drag starts 1 px inside the area's left edge, outside the centred square, and must
		// leave the frame where it was.
		touch(MotionEvent.ACTION_DOWN, area.left + 1, f.centerY());
		touch(MotionEvent.ACTION_MOVE, area.left + 30, f.centerY());
		assertEquals(f, frame());
		touch(MotionEvent.ACTION_UP, area.left + 30, f.centerY());
		touch(MotionEvent.ACTION_DOWN, f.centerX(), f.centerY());
		// Moving by (10, 5) shifts the frame 10 to the right but not down, since the frame already
		// fills the area's height.
		touch(MotionEvent.ACTION_MOVE, f.centerX() + 10, f.centerY() + 5);
		assertEquals(f.left + 10, frame().left, 0.01f);
		assertEquals(f.top, frame().top, 0.01f);
		// An overshoot of 1000 px pins the frame's right edge at the area's right edge.
		touch(MotionEvent.ACTION_MOVE, f.centerX() + 1000, f.centerY());
		assertEquals(area.right, frame().right, 0.01f);
	}

	@Test
	public void pinchStopsAtMinScale() {
		dialog.setMinScale(0.5f);
		float max = frame().width(), y = frame().centerY();
		// The pointers start 1200 px apart. The first move, to 1140 apart, becomes the reference,
		// so the next move, to 700 apart, is expected to scale the width by 700/1140, about 0.61.
		touch(MotionEvent.ACTION_DOWN, -500, y);
		// POINTER_DOWN for pointer index 1, with the index shifted into the action bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -500, y, 700, y);
		touch(MotionEvent.ACTION_MOVE, -470, y, 670, y);
		touch(MotionEvent.ACTION_MOVE, -200, y, 500, y);
		assertEquals(max * 700 / 1140, frame().width(), 1f);
		// 500/1140 is about 0.44, below the minimum of 0.5, so the width stops at half its
		// starting value.
		touch(MotionEvent.ACTION_MOVE, -100, y, 400, y);
		assertEquals(max / 2, frame().width(), 0.01f);
	}

	@Test
	public void rotateResetAndOk() {
		dialog.setAspectRatio(0.0f);
		click("dialog_image_editor_rotate_cw");
		assertEquals(90, dialog.rotation);
		click("dialog_image_editor_rotate_ccw");
		// Two turns back from 90 wrap round to 270 rather than giving -90.
		click("dialog_image_editor_rotate_ccw");
		assertEquals(270, dialog.rotation);
		click("dialog_image_editor_rotate_cw");
		click("dialog_image_editor_rotate_cw");
		// Two more clockwise turns give 90 again; the 200x100 image turned on its side has ratio
		// 100/200 = 0.5.
		assertEquals(0.5f, dialog.currentAspectRatio, 1e-6f);
		click("dialog_image_editor_ok");
		Bitmap out = dialog.getCachedBitmap();
		assertFalse(dialog.isShowing());
		// Turned clockwise, the red left half is on top.
		assertEquals(100, out.getWidth());
		assertEquals(200, out.getHeight());
		assertEquals(Color.RED, out.getPixel(50, 10));
		assertEquals(Color.BLUE, out.getPixel(50, 190));
		// Showing the dialog again drops the bitmap from the last OK.
		dialog.show();
		assertNull(dialog.getCachedBitmap());
		click("dialog_image_editor_reset");
		assertEquals(0, dialog.rotation);
		// Reset restores rotation 0 and the image's own ratio, 200/100.
		assertEquals(2.0f, dialog.currentAspectRatio, 1e-6f);
		dialog.setAspectRatio(1.0f);
		// After the frame is moved far right, reset is expected to re-centre the 1:1 frame. The
		// 100x100 crop then covers image columns 50 to 149, so the colour edge falls between
		// output columns 49 and 50.
		dialog.frameView.moveBy(1000, 0);
		click("dialog_image_editor_reset");
		click("dialog_image_editor_ok");
		out = dialog.getCachedBitmap();
		assertEquals(100, out.getWidth());
		assertEquals(100, out.getHeight());
		assertEquals(Color.RED, out.getPixel(49, 50));
		assertEquals(Color.BLUE, out.getPixel(50, 50));
	}

	@Test
	public void helpShowsTextAndCancelGivesNoBitmap() {
		// Help is expected to open an alert showing the help text resource, and cancel to close
		// the dialog without a bitmap.
		click("dialog_image_editor_help");
		assertEquals(dialog.getContext().getString(dialog.getContext().getResources().getIdentifier(
				"dialog_image_editor_help_text", "string", dialog.getContext().getPackageName())),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click("dialog_image_editor_cancel");
		assertFalse(dialog.isShowing());
		assertNull(dialog.getCachedBitmap());
	}
}
