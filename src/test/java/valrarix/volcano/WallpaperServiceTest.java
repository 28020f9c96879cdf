/*
 * Runs the live wallpaper as the system would. Before each test, the service is created, its touch
 * engine made, and the GL renderer read from the WallpaperEngine base class. Tests drive that
 * renderer by hand, surface() before any frames(), with the shadow clock advanced before each
 * frame. Scene internals are read by reflection: the object list, emitters, offsets, colours and
 * mesh map. With them the tests check particle motion, camera panning and the sky chosen per
 * orientation, double-tap eruptions, spray collisions and depth sorting. They also check that
 * preferences written to the shared "WallpaperPrefs" file reach the running scene.
 */
package valrarix.volcano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import valrarix._engine30.AnimationFrame;
import valrarix._engine30.FrameAnimator;
import valrarix._engine30.Particle;
import valrarix._engine30.ParticleEmitter;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.SceneObject;
import valrarix._engine30.Vector3;
import valrarix._engine30.WallpaperEngine;

/**
 * The wallpaper as the system starts it: the service makes its scene, the engine's renderer is
 * driven as the GL thread would drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	/**
	 * Set afresh by start() before each test.
	 */
	WallpaperService service;
	WallpaperTouchEngine engine;
	GLSurfaceView.Renderer renderer;
	
	static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
	
	@Before
	public void start() throws Exception {
		// By the time start() returns, service.scene exists; the spray and tap tests read it
		// without ever drawing.
		service = Robolectric.buildService(WallpaperService.class).create().get();
		engine = (WallpaperTouchEngine) service.onCreateEngine();
		// The renderer field is declared on WallpaperEngine, so the lookup names that class rather
		// than WallpaperTouchEngine.
		renderer = (GLSurfaceView.Renderer) field(engine, WallpaperEngine.class, "renderer");
	}
	
	/**
	 * Follows the GL thread's order, created then changed. Calling it again with swapped
	 * dimensions acts as a rotation.
	 */
	void surface(int width, int height) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}
	
	void frames(int count) {
		frames(count, 33);
	}
	
	/**
	 * Advances the clock before each draw, so a frame sees millis of elapsed time; the default of
	 * 33 ms gives about 30 frames a second.
	 */
	void frames(int count, long millis) {
		for(int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
			renderer.onDrawFrame(null);
		}
	}
	
	@SuppressWarnings("unchecked")
	List<SceneObject> objects() throws Exception {
		// The scene graph sits in VolcanoScene's private "scene" field; its "objects" list is read
		// from whatever class the graph has.
		Object graph = field(service.scene, VolcanoScene.class, "scene");
		return (List<SceneObject>) field(graph, graph.getClass(), "objects");
	}
	
	/**
	 * Returns the first active particle in pool order, or null when none is active.
	 */
	static Particle live(ParticleEmitter emitter) {
		for(Particle p : emitter.particlePool) {
			if(p.active) return p;
		}
		return null;
	}
	
	@Test
	public void emittersRunFromTheStartAndFramesAdvanceTheScene() throws Exception {
		surface(1080, 1920);
		List<Particle> particles = new ArrayList<Particle>();
		List<Float> heights = new ArrayList<Float>();
		for(SceneObject object : objects()) {
			if(object.emitter == null) continue;
			Particle p = live(object.emitter);
			assertTrue(object.emitter.getClass().getSimpleName(), p != null);
			particles.add(p);
			heights.add(p.position.z);
			// Each one grows or shrinks, or fades through its colours.
			assertTrue(p.endSize.x != p.startSize.x || object.emitter.colors != null);
		}
		// Five scene objects carry emitters, and each must already have a live particle before any
		// frame is drawn.
		assertEquals(5, particles.size());
		frames(2);
		for(int i = 0; i < particles.size(); i++) {
			// Each particle either rose during the two frames or has died.
			assertTrue("rises", !particles.get(i).active || particles.get(i).position.z > heights.get(i));
		}
		float lava = (Float) field(service.scene, VolcanoScene.class, "lavaOffset");
		float sky = (Float) field(service.scene, VolcanoScene.class, "skyOffset");
		// The second scene object's emitter; its slot activity is compared frame by frame.
		ParticleEmitter fire = objects().get(1).emitter;
		boolean spawned = false;
		boolean died = false;
		// Over 120 frames, about 4 s, some slot must switch from inactive to active (a spawn) and
		// some from active to inactive (a death).
		for(int frame = 0; frame < 120; frame++) {
			boolean[] before = new boolean[fire.particlePool.length];
			for(int i = 0; i < before.length; i++) before[i] = fire.particlePool[i].active;
			frames(1);
			for(int i = 0; i < before.length; i++) {
				spawned |= !before[i] && fire.particlePool[i].active;
				died |= before[i] && !fire.particlePool[i].active;
			}
		}
		assertTrue(spawned && died);
		// Across those frames the lava offset goes down and the sky offset goes up.
		assertTrue((Float) field(service.scene, VolcanoScene.class, "lavaOffset") < lava);
		assertTrue((Float) field(service.scene, VolcanoScene.class, "skyOffset") > sky);
	}
	
	@Test
	public void offsetsPanTheCameraAndOrientationPicksTheSky() throws Exception {
		surface(1920, 1080);
		engine.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0);
		// 200 frames, about 6.6 s, let the camera settle; the 0.1 tolerance covers any easing left
		// over.
		frames(200);
		assertEquals(12.25f, VolcanoScene.camera.getEye().x, 0.1f);
		engine.onOffsetsChanged(1f, 0f, 0f, 0f, 0, 0);
		frames(200);
		// An x offset of 1 pans the landscape eye from 12.25 to 22.75.
		assertEquals(22.75f, VolcanoScene.camera.getEye().x, 0.1f);
		Map<?, ?> meshes = (Map<?, ?>) field(service.scene.renderer.meshes,
				service.scene.renderer.meshes.getClass(), "meshes");
		assertTrue(meshes.containsKey("sky_landscape"));
		assertFalse(meshes.containsKey("sky"));
		// Recreating the surface as portrait swaps the loaded sky mesh and moves the eye at the
		// same offset to 24.75.
		surface(1080, 1920);
		frames(200);
		assertEquals(24.75f, VolcanoScene.camera.getEye().x, 0.1f);
		meshes = (Map<?, ?>) field(service.scene.renderer.meshes,
				service.scene.renderer.meshes.getClass(), "meshes");
		assertTrue(meshes.containsKey("sky"));
		assertFalse(meshes.containsKey("sky_landscape"));
	}
	
	/**
	 * Sends one ACTION_DOWN at (0,0) with downTime as both down and event time. Two calls 100 ms
	 * apart count as a double tap; 300 ms apart do not.
	 */
	void tap(long downTime) {
		engine.onTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
	}
	
	/**
	 * Reads swayOffset from the camera's Sway field with the given name, either lowSway or
	 * highSway.
	 */
	float sway(String name) throws Exception {
		return (Float) field(field(VolcanoScene.camera, VolcanoCamera.class, name), Sway.class, "swayOffset");
	}
	
	@Test
	public void doubleTapFliesAPathWithImpactsAndTheNextTapTakesAnother() throws Exception {
		surface(1080, 1920);
		frames(2);
		Fireball fireball = (Fireball) objects().get(0);
		Vector3 start = new Vector3();
		start.set(fireball.position);
		VolcanoSprayEmitter spray = (VolcanoSprayEmitter) field(fireball, Fireball.class, "particles");
		int lastPath = -1;
		// Eruptions double-tap at 10000 ms and then 20000 ms. Each must pick a path index other
		// than the one before.
		for(int eruption = 1; eruption <= 2; eruption++) {
			tap(eruption * 10000L);
			tap(eruption * 10000L + 100L);
			FireballEffect path = (FireballEffect) field(fireball, Fireball.class, "activePath");
			assertNotNull(path);
			int pathIndex = (Integer) field(fireball, Fireball.class, "lastPathIndex");
			assertNotEquals(lastPath, pathIndex);
			lastPath = pathIndex;
			frames(3);
			// Position and colour come from the path at the timer's frame.
			FrameAnimator timer = (FrameAnimator) field(path, FireballEffect.class, "timer");
			AnimationFrame animation = (AnimationFrame) field(path, FireballEffect.class, "animation");
			Vector3 expected = new Vector3();
			// Samples the path at the timer's current frame pair and blend. Only y and z are
			// compared with the fireball.
			animation.samplePosition(expected, timer.getFrame(), timer.getNextFrame(), timer.getBlend());
			assertTrue(timer.getProgress() > 0f);
			assertEquals(expected.y, fireball.position.y, 1e-3f);
			assertEquals(expected.z, fireball.position.z, 1e-3f);
			ParticleStyle colour = new ParticleStyle();
			animation.sampleColor(colour, timer.getFrame(), timer.getNextFrame(), timer.getBlend());
			assertEquals(colour.y, ((ParticleStyle) field(fireball, Fireball.class, "trailColor")).y, 1e-3f);
			assertTrue(fireball.glow.emitting && fireball.glow.hasActiveParticles());
			if(eruption == 1) {
				assertEquals(10, countLive(spray));
				// Sprays must rise more than 1 unit above height 55.
				assertTrue("sprays leave the vent", maxHeight(spray) > 55f + 1f);
			}
			// The first impact stops the glow, starts a burst where the path lands and shakes the
			// camera, harder near the camera.
			VolcanoEmitter[] impacts = (VolcanoEmitter[]) field(path, FireballEffect.class, "impacts");
			// Waits up to 300 frames for the first impact to stop the glow.
			for(int i = 0; i < 300 && fireball.glow.emitting; i++) frames(1);
			assertFalse(fireball.glow.emitting);
			VolcanoEmitter burst = null;
			// Keeps the last impact emitter that has live particles.
			for(VolcanoEmitter impact : impacts) {
				if(countLive(impact) > 0) burst = impact;
			}
			assertEquals(10, countLive(burst));
			assertEquals(burst.origin.y, fireball.position.y, 5f);
			// Impacts below y -90 must shake lowSway past 1; the others must shake highSway past
			// 0.3.
			assertTrue(burst.origin.y < -90f ? sway("lowSway") > 1f : sway("highSway") > 0.3f);
			// Waits up to 600 frames for the path to finish. After that, every impact has cleared
			// and the fireball is back at its start height and depth.
			for(int i = 0; i < 600 && field(fireball, Fireball.class, "activePath") != null; i++) {
				frames(1);
			}
			assertNull(field(fireball, Fireball.class, "activePath"));
			for(VolcanoEmitter impact : impacts) assertFalse(impact.hasActiveParticles());
			assertEquals(start.y, fireball.position.y, 1e-3f);
			assertEquals(start.z, fireball.position.z, 1e-3f);
		}
	}
	
	static int countLive(ParticleEmitter emitter) {
		int live = 0;
		for(Particle p : emitter.particlePool) {
			if(p.active) live++;
		}
		return live;
	}
	
	/**
	 * Takes the highest z over every pooled particle, active or not. An empty pool gives negative
	 * infinity.
	 */
	static float maxHeight(VolcanoEmitter emitter) {
		float height = Float.NEGATIVE_INFINITY;
		for(Particle p : emitter.particlePool) height = Math.max(height, p.position.z);
		return height;
	}
	
	@Test
	public void sprayHitsAreDampedThenKilledAndEachPuffsSmoke() throws Exception {
		Fireball fireball = (Fireball) objects().get(0);
		VolcanoSprayEmitter spray = (VolcanoSprayEmitter) field(fireball, Fireball.class, "particles");
		spray.start();
		// The update sorts the pool by depth; each particle keeps its own trail through a restart.
		spray.update(0.001f);
		spray.start();
		spray.emitting = false;
		for(Particle q : spray.particlePool) {
			assertSame(q.position, field(((SprayParticle) q).trail, FireTrailSystem.class, "source"));
		}
		SprayParticle p = (SprayParticle) spray.particlePool[0];
		float trailSize = p.trail.endSize;
		// Inside the lower vent's cone, falling onto it.
		p.position.set(5f, 61.5f, 10f);
		p.startVelocity.set(8f, 0f, -20f);
		float speed = (float) Math.sqrt(p.startVelocity.dot(p.startVelocity));
		// A tiny time step barely moves the particle, so the collision alone changes its state.
		p.update(0.0001f);
		assertEquals(1, p.hitCount);
		assertTrue(Math.sqrt(p.startVelocity.dot(p.startVelocity)) < 0.76f * speed);
		assertTrue(p.startVelocity.z > 0f);
		assertEquals(0.75f * trailSize, p.trail.endSize, 1e-5f);
		assertEquals(1, countLive(fireball.smoke));
		// With four hits already counted, the next hit deactivates the particle. Its trail stops
		// on the emitter's next update, while particle 1's trail keeps emitting.
		p.hitCount = 4;
		p.position.set(5f, 61.5f, 10f);
		p.update(0.0001f);
		assertFalse(p.active);
		spray.update(0.0001f);
		assertFalse(p.trail.emitting);
		assertTrue(((SprayParticle) spray.particlePool[1]).trail.emitting);
	}
	
	@Test
	public void depthSortCountsEqualDirectionsAsEqual() throws Exception {
		Fireball fireball = (Fireball) objects().get(0);
		VolcanoSprayEmitter spray = (VolcanoSprayEmitter) field(fireball, Fireball.class, "particles");
		DepthComparator sorter = (DepthComparator) field(spray, VolcanoSprayEmitter.class, "sorter");
		Particle a = spray.particlePool[0];
		Particle b = spray.particlePool[1];
		// Straight up, and along one horizontal direction at two speeds.
		a.velocity.set(0f, 0f, 5f);
		b.velocity.set(0f, 0f, 9f);
		// Same direction at two speeds compares equal.
		assertEquals(0, sorter.compare(a, a));
		assertEquals(0, sorter.compare(a, b));
		a.velocity.set(1f, 0f, 0f);
		b.velocity.set(4f, 0f, 7f);
		// Comparing in both orders gives 0, so the comparator treats these two velocities as
		// equal.
		assertEquals(0, sorter.compare(a, b));
		assertEquals(0, sorter.compare(b, a));
	}
	
	@Test
	public void singleAndSlowTapsAndTheSwitchEruptNothing() throws Exception {
		Fireball fireball = (Fireball) objects().get(0);
		// Taps 300 ms apart are too slow to erupt.
		tap(10000L);
		tap(10300L);
		assertNull(field(fireball, Fireball.class, "activePath"));
		// After the switch is turned off, even a 100 ms double tap erupts nothing, so the change
		// applies without restarting the engine.
		prefs().edit().putBoolean("pref_eruptdoubletap", false).commit();
		tap(20000L);
		tap(20100L);
		assertNull(field(fireball, Fireball.class, "activePath"));
	}
	
	SharedPreferences prefs() {
		// The same file the settings activity writes to.
		return service.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	}
	
	@Test
	public void settingChangesReachTheRunningScene() throws Exception {
		surface(1080, 1920);
		prefs().edit().putString("pref_cameraspeed", "4").putString("pref_lightcolor", "0.1,0.2,0.3")
				.putString("pref_lightcolor2", "0.5,0.6,0.7").commit();
		// The camera speed changes on commit, before any frame is drawn; a stored "4" gives a
		// speed of 2.
		assertEquals(2f, (Float) field(VolcanoScene.camera, VolcanoCamera.class, "speed"), 0f);
		frames(2);
		// The glow takes its green channel from pref_lightcolor's 0.2, and the second light colour
		// its channel from pref_lightcolor2's 0.6.
		assertEquals(0.2f, ((ParticleStyle) field(service.scene, VolcanoScene.class, "glowColor")).y, 1e-6f);
		ParticleStyle[] lights = (ParticleStyle[]) field(service.scene, VolcanoScene.class, "lightColors");
		assertEquals(0.6f, lights[1].y, 1e-6f);
	}
	
	@Test
	public void superFastDayBlendsTheGlowThroughTheFourLightColoursInOrder() throws Exception {
		prefs().edit().putBoolean("pref_usetimeofday", true).putBoolean("pref_superfastday", true).commit();
		surface(1080, 1920);
		ParticleStyle[] lights = (ParticleStyle[]) field(service.scene, VolcanoScene.class, "lightColors");
		ParticleStyle glow = (ParticleStyle) field(service.scene, VolcanoScene.class, "glowColor");
		List<Integer> phases = new ArrayList<Integer>();
		boolean blended = false;
		// Half a second is ten minutes of the 72-second day; a little over one day.
		for(int frame = 0; frame < 160; frame++) {
			frames(1, 500);
			int match = -1;
			// The glow matches a light colour when the summed channel difference is under 1e-4. If
			// colours coincide, the highest index wins.
			for(int i = 0; i < 4; i++) {
				if(Math.abs(glow.x - lights[i].x) + Math.abs(glow.y - lights[i].y)
						+ Math.abs(glow.z - lights[i].z) < 1e-4f) match = i;
			}
			blended |= match < 0;
			// Records each phase only when it differs from the last one recorded.
			if(match >= 0 && (phases.isEmpty() || phases.get(phases.size() - 1) != match)) phases.add(match);
		}
		assertTrue(blended);
		assertTrue(phases.toString(), phases.size() >= 5);
		for(int i = 1; i < phases.size(); i++) {
			// Phases must run on cyclically, each one more than the last modulo 4, for example 2,
			// 3, 0, 1, 2.
			assertEquals(phases.toString(), (phases.get(i - 1) + 1) % 4, (int) phases.get(i));
		}
	}
}
