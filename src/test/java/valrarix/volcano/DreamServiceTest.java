/*
 * Starts the daydream service under Robolectric and attaches it by hand. A phone window is put
 * into the platform DreamService's private window field, and its decor view is added to the window
 * manager before the attach and start callbacks run. The test checks full-screen mode and that the
 * content's first child is a GL surface view. It then pulls the renderer out by reflection and
 * calls it in GL-thread order, first surface created, then changed, then frames with the shadow
 * clock advanced. A live particle's height and the lava offset must both change.
 */
package valrarix.volcano;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import valrarix._engine30.BaseDreamService;
import valrarix._engine30.Particle;
import valrarix._engine30.SceneObject;

/**
 * The daydream as the system starts it: attached, it shows the volcano scene full screen in a GL
 * view whose renderer, driven as the GL thread would drive it, moves the scene on.
 */
@RunWith(RobolectricTestRunner.class)
public class DreamServiceTest {
	
	/**
	 * Reads a private field through the class that declares it. getDeclaredField does not search
	 * superclasses, so callers pass the declaring class, such as BaseDreamService for the
	 * renderer.
	 */
	static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void attachedDreamShowsTheVolcanoFullScreenAndAnimates() throws Exception {
		DreamService dream = Robolectric.buildService(DreamService.class).create().get();
		// Stands in for DreamService.attach, which needs a dream manager.
		WindowManager wm = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
		PhoneWindow window = new PhoneWindow(dream);
		// Arguments are the window manager, a fresh Binder as app token, a window name, and true
		// for hardware acceleration.
		window.setWindowManager(wm, new Binder(), "dream", true);
		// mWindow is declared on the platform DreamService, not on this package's subclass, so the
		// lookup names the platform class.
		Field mWindow = android.service.dreams.DreamService.class.getDeclaredField("mWindow");
		mWindow.setAccessible(true);
		mWindow.set(dream, window);
		// The decor view is added before onAttachedToWindow, so the content set during attach
		// lands in a window that is already shown.
		wm.addView(window.getDecorView(), window.getAttributes());
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		
		assertTrue(dream.isFullscreen());
		ViewGroup content = window.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(dream,
				BaseDreamService.class, "renderer");
		VolcanoScene scene = (VolcanoScene) field(renderer, renderer.getClass(), "scene");
		Object graph = field(scene, VolcanoScene.class, "scene");
		// Keeps the first active particle found across all emitters. If none is active, live stays
		// null and reading its position later throws.
		Particle live = null;
		for(SceneObject object : (List<SceneObject>) field(graph, graph.getClass(), "objects")) {
			if(object.emitter == null) continue;
			for(Particle p : object.emitter.particlePool) {
				if(p.active && live == null) live = p;
			}
		}
		// No GL context exists here, so the GL arguments are null; 1920x1080 gives a landscape
		// surface.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1920, 1080);
		float z = live.position.z;
		float lava = (Float) field(scene, VolcanoScene.class, "lavaOffset");
		// Five frames 33 ms apart advance the clock about 165 ms, so each onDrawFrame sees elapsed
		// time.
		for(int i = 0; i < 5; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(33));
			renderer.onDrawFrame(null);
		}
		// A delta of 0 makes any change in height count as movement.
		assertNotEquals("particle moved", z, live.position.z, 0f);
		assertNotEquals(lava, (Float) field(scene, VolcanoScene.class, "lavaOffset"), 0f);
	}
}
