/*
 * Top-level wallpaper scene. It builds the graph and runs two simulated seconds before the first
 * frame. Each frame it advances the clock, the optional time-of-day lighting, the scene objects
 * and the camera. It then draws lava, terrain and sky with their own shaders, and the graph's
 * objects last. Preferences control camera speed, day-cycle mode, the four phase light colors, the
 * fixed light color and double-tap eruptions, and every change reloads all of them.
 */
package valrarix.volcano;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import valrarix._engine30.AttributeBinder;
import valrarix._engine30.Clock;
import valrarix._engine30.ColorUtils;
import valrarix._engine30.GL20;
import valrarix._engine30.ParticleStyle;
import valrarix._engine30.Scene;
import valrarix._engine30.SceneGraph;
import valrarix._engine30.Utility;
import valrarix.daycycle.TimeOfDay;

import java.util.Calendar;

class VolcanoScene extends Scene implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static so that TiltController, notified by the fireball on each eruption, can shake it.
     */
    public static final VolcanoCamera camera = new VolcanoCamera();
    private final Clock clock = new Clock();
    /**
     * Starts at its five-minute threshold, so the first frame with time of day on looks up the
     * location at once.
     */
    private float locationTimer = 5.0f * 60.0f;
    /**
     * Starts at its ten-minute threshold for the same reason, so the wall-clock time is read on
     * the first qualifying frame.
     */
    private float dayTimer = 10.0f * 60.0f;
    private final TimeOfDay dayCycle = new TimeOfDay();
    private float skyOffset = 0.0f;
    private float lavaOffset = 0.0f;
    private final ParticleStyle lightPosition = new ParticleStyle(-25.0f,
            -50.0f, 50.0f, 1.0f);
    private final ParticleStyle ambientColor = new ParticleStyle(1.1f, 0.9f,
            0.9f, 1.0f);
    private final ParticleStyle glowColor = new ParticleStyle(0.75f, 0.25f,
            0.25f, 1.0f);

    private final SceneGraph scene = new SceneGraph();
    private final Fireball fireball;
    private float timeScale = 1f;

    private boolean useTimeOfDay = false;
    private boolean superFastDay = false;
    private final ParticleStyle baseLightColor = new ParticleStyle();
    /**
     * One color per day-cycle phase, indexed by getPhaseIndex. onSharedPreferenceChanged
     * overwrites all four in place.
     */
    private final ParticleStyle[] lightColors = new ParticleStyle[]{
            new ParticleStyle(0.43f, 0.43f, 0.70f, 1.0f),
            new ParticleStyle(0.61f, 0.52f, 0.65f, 1.0f),
            new ParticleStyle(1.0f, 0.97f, 0.84f, 1.0f),
            new ParticleStyle(0.610f, 0.22f, 0.22f, 1.0f)};

    private boolean eruptOnDoubleTap = true;

    public VolcanoScene() {
        SceneBuilder.buildScene(scene);

        this.fireball = (Fireball) scene.find("fireball");
        // The eruption listener is attached before any update can trigger erupt.
        fireball.setListener(new TiltController(this));

        // Runs two seconds of fixed steps so the emitters already have particles in flight when
        // the first frame draws. At 30 frames per second, that is 60 steps of 1/30 s.
        final float timestep = 1f / getFrameRate();
        for (float time = 2.0f; time > 0f; time -= timestep) {
            scene.update(timestep);
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "WallpaperPrefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A null key is passed because the handler ignores the key and reloads every preference,
        // which fills the fields before the first frame.
        onSharedPreferenceChanged(prefs, null);
    }

    /**
     * Stored values are strings, and a missing key falls back to a resource string looked up by
     * defKey. A non-numeric value makes parseFloat throw NumberFormatException.
     */
    private static float readFloatPref(SharedPreferences prefs, String key,
                                       String defKey) {
        return Float.parseFloat(prefs.getString(key, ColorUtils.getResourceString(defKey)));
    }

    private static String readStringPref(SharedPreferences prefs, String key,
                                         String defKey) {
        return prefs.getString(key, ColorUtils.getResourceString(defKey));
    }

    /**
     * The value is stored as a real boolean, but its default is a resource string parsed by
     * Boolean.parseBoolean. Anything other than true, ignoring case, gives false.
     */
    private static boolean readBoolPref(SharedPreferences prefs, String key,
                                        String defKey) {
        return prefs.getBoolean(key,
                Boolean.parseBoolean(ColorUtils.getResourceString(defKey)));
    }

    @Override
    public void onOffsetsChanged(float offsetX, float offsetY) {
        // The horizontal wallpaper offset becomes the camera's target phase, and the camera eases
        // toward it rather than jumping.
        camera.setTargetPhase(offsetX);
    }

    @Override
    public void loadResources() {
        renderer.meshes.load("mesh_bg", false);

        renderer.textures.load("sky1", false, false);
        renderer.shaders.load("sky", "sky_vs", "sky_ps");
        renderer.shaders.load("simple", "simple_vs", "simple_ps");
        renderer.shaders.load("scroll", "scroll_vs", "simple_ps");
        renderer.shaders.load("terrain", "terrain_vs", "terrain_ps");
        renderer.shaders.load("p_basic", "particle_basic_vs", "particle_basic_ps");

        // Shared shaders and the background mesh load first, then each object in the graph loads
        // its own resources.
        scene.loadResources(renderer);
    }

    @Override
    public void drawFrame() {
        clock.tick();

        if (useTimeOfDay) {
            locationTimer += clock.realDelta;
            // Subtracting instead of zeroing keeps the overshoot, so the five-minute cadence does
            // not drift.
            if (locationTimer >= 5.0f * 60.0f) {
                locationTimer -= 5.0f * 60.0f;

                double[] location = Utility.getLocation(context);
                dayCycle.setLocation((float) location[0], (float) location[1]);
            }

            if (superFastDay) {
                // Each 50 ms of clock time counts as one simulated minute, wrapped to the 1440
                // minutes of a day, so a full day passes in 72 seconds.
                int minuteOfDay = (int) (clock.timeMillis / 50L) % 1440;
                dayCycle.setTime(minuteOfDay, true);
            } else {
                dayTimer += clock.realDelta;
                // Wall-clock time is read only once per ten minutes of real time, keeping the same
                // subtract-and-carry cadence as the location check.
                if (dayTimer >= 10.0f * 60.0f) {
                    dayTimer -= 10.0f * 60.0f;

                    Calendar calendar = Calendar.getInstance();
                    // Minutes since midnight; 14:30 gives 870.
                    int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60
                            + calendar.get(Calendar.MINUTE);
                    dayCycle.setTime(minuteOfDay, true);
                }
            }
        }

        // Scene objects get the raw delta and the camera a scaled one. The aspect is set before
        // camera.update because update picks the eye range from it.
        scene.update(clock.delta);

        camera.setAspect(getAspectRatio());
        camera.update(clock.delta * timeScale);

        if (useTimeOfDay) {
            // Blends the current and next phase colors by the day cycle's phase fraction. Without
            // time of day, the single preference color is copied instead.
            ParticleStyle.lerp(glowColor,
                    lightColors[dayCycle.getPhaseIndex()],
                    lightColors[dayCycle.getNextPhaseIndex()], dayCycle.getPhaseBlend());
        } else {
            glowColor.set(baseLightColor);
        }

        renderer.setCamera(camera);

        GL20.gl.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GL20.gl.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GL20.gl.glEnable(GLES20.GL_DEPTH_TEST);

        {
            // Lava pass: resets renderer state, then draws the lava mesh with the scrolling
            // shader.
            renderer.resetState();

            AttributeBinder binder = renderer.shaders.get("scroll");
            renderer.useShader(binder);

            binder.setUniform(15, 0);
            renderer.textures.bind("lava_d");

            // The offset falls by 0.075 per second, and Java's % keeps the sign, so it stays in
            // (-1, 0]. For example, -0.99 minus 0.02 gives -1.01, which becomes -0.01.
            lavaOffset = (lavaOffset - clock.delta * 0.075f) % 1.0f;
            binder.setUniform(32, 0.0f, lavaOffset, 0.0f);
            renderer.drawMesh(renderer.meshes.get("mesh_bg_lava"));
        }
        {
            // Terrain pass: one shader draws two meshes, rebinding the color and second texture
            // before each, foreground first and then the volcano.
            AttributeBinder binder = renderer.shaders.get("terrain");
            renderer.useShader(binder);

            binder.setUniform(52, lightPosition);
            binder.setUniform(32, camera.getEye());
            binder.setUniform(43, ambientColor);
            binder.setUniform(44, glowColor);

            // Foreground color map
            binder.setUniform(15, 0);
            renderer.textures.bind("foreground");

            binder.setUniform(20, 1);
            renderer.textures.bind("foreground_s");

            renderer.drawMesh(renderer.meshes.get("mesh_fg"));

            // Volcano color map
            binder.setUniform(15, 0);
            renderer.textures.bind("volcano");

            binder.setUniform(20, 1);
            renderer.textures.bind("volcano_s");

            renderer.drawMesh(renderer.meshes.get("mesh_bg"));
        }
        {
            // Sky pass: shares the eye position and current glow color with the terrain, so the
            // sky tint follows the same light.
            AttributeBinder binder = renderer.shaders.get("sky");
            renderer.useShader(binder);

            binder.setUniform(32, camera.getEye());
            binder.setUniform(44, glowColor);
            binder.setUniform(15, 0);
            renderer.textures.bind("sky1");

            // Grows by 0.0025 per second and wraps into [0, 1), completing one cycle every 400
            // seconds.
            skyOffset = (skyOffset + clock.delta * 0.0025f) % 1.0f;
            binder.setUniform(33, skyOffset, 0.0f, 0.0f);

            // Landscape uses its own sky mesh and a different uniform value.
            if (isLandscape()) {
                binder.setUniform(37, 3500.0f);
                renderer.drawMesh(renderer.meshes.get("sky_landscape"));
            } else {
                binder.setUniform(37, 1500.0f);
                renderer.drawMesh(renderer.meshes.get("sky"));
            }
        }

        // Graph objects, the fireball and the five emitters, draw last, over the background and
        // sky.
        scene.render(renderer);
    }

    public void triggerErupt() {
        // A preference can turn tap eruptions off. Even when enabled, the fireball ignores the
        // call while a path is still playing.
        if (eruptOnDoubleTap) {
            fireball.erupt();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The stored speed is halved before it reaches the camera, so 2 becomes 1.
        final float cameraSpeed = readFloatPref(prefs, "pref_cameraspeed",
                "pref_cameraspeed_def") * 0.5f;
        camera.setSpeed(cameraSpeed);

        useTimeOfDay = readBoolPref(prefs, "pref_usetimeofday",
                "pref_usetimeofday_default");

        superFastDay = readBoolPref(prefs, "pref_superfastday",
                "pref_superfastday_default");

        {
            // Preferences lightcolor1 to lightcolor4 fill indices 0 to 3, the same order in which
            // the day-cycle phases index them.
            final String str = readStringPref(prefs, "pref_lightcolor1",
                    "pref_lightcolor1_default");
            lightColors[0].setFromString(str, 0f, 1f);
        }
        {
            final String str = readStringPref(prefs, "pref_lightcolor2",
                    "pref_lightcolor2_default");
            lightColors[1].setFromString(str, 0f, 1f);
        }
        {
            final String str = readStringPref(prefs, "pref_lightcolor3",
                    "pref_lightcolor3_default");
            lightColors[2].setFromString(str, 0f, 1f);
        }
        {
            final String str = readStringPref(prefs, "pref_lightcolor4",
                    "pref_lightcolor4_default");
            lightColors[3].setFromString(str, 0f, 1f);
        }

        eruptOnDoubleTap = readBoolPref(prefs, "pref_eruptdoubletap",
                "pref_eruptdoubletap_default");

        {
            final String str = readStringPref(prefs, "pref_lightcolor",
                    "pref_lightcolor_default");
            // This color is read in drawFrame only when time of day is off.
            baseLightColor.setFromString(str, 0f, 1f);
        }
    }

}
