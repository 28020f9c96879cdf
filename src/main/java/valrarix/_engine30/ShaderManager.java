package valrarix._engine30;

import android.opengl.GLES20;

import java.io.IOException;
import java.util.HashMap;

/**
 * Compiles and links shader programs from the assets' shaders folder.
 */
public class ShaderManager {
	private final HashMap<String, AttributeBinder> programs = new HashMap<String, AttributeBinder>();
	
	/**
	 * Links shaders/VS.glsl and shaders/PS.glsl under the name, unless that name is loaded already.
	 * A program that fails to compile or link is logged and kept, so it draws nothing.
	 * @throws IllegalStateException when a source file is missing.
	 */
	public AttributeBinder load(String name, String vsName, String psName) {
		AttributeBinder binder = programs.get(name);
		if(binder != null) return binder;
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vsName));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, psName));
		GLES20.glLinkProgram(program);
		int[] status = new int[] {GLES20.GL_TRUE};
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if(status[0] == 0) {
			Log.error("Shader " + name + " failed to link: " + GLES20.glGetProgramInfoLog(program));
		}
		binder = new AttributeBinder(program);
		// A program starts with an untinted colour.
		GLES20.glUseProgram(program);
		binder.setUniform(5, new ParticleStyle(1.0f, 1.0f, 1.0f, 1.0f));
		programs.put(name, binder);
		return binder;
	}
	
	/**
	 * @return the program loaded under that name, or null.
	 */
	public AttributeBinder get(String name) {return programs.get(name);}
	
	private static int compile(int type, String sourceName) {
		String source;
		try {
			source = new String(Utility.readAsset("shaders/" + sourceName + ".glsl"), "UTF-8");
		} catch(IOException e) {
			throw new IllegalStateException("Cannot read shader " + sourceName, e);
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[] {GLES20.GL_TRUE};
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] == 0) {
			Log.error("Shader " + sourceName + " failed to compile: "
					+ GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
