package valrarix._engine30;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * The engine's one way to OpenGL ES 2.0: each call goes to GLES20 on the current GL thread.
 */
public class GL20 {
	public static final GL20 gl = new GL20();
	private Boolean halfFloat = null;
	
	public void glEnable(int cap) {GLES20.glEnable(cap);}
	
	public void glDisable(int cap) {GLES20.glDisable(cap);}
	
	public void glDepthMask(boolean flag) {GLES20.glDepthMask(flag);}
	
	public void glBlendFunc(int sfactor, int dfactor) {GLES20.glBlendFunc(sfactor, dfactor);}
	
	public void glClearColor(float r, float g, float b, float a) {GLES20.glClearColor(r, g, b, a);}
	
	public void glClear(int mask) {GLES20.glClear(mask);}
	
	public void glGenBuffers(int n, IntBuffer buffers) {GLES20.glGenBuffers(n, buffers);}
	
	public void glBindBuffer(int target, int buffer) {GLES20.glBindBuffer(target, buffer);}
	
	public void glBufferData(int target, int size, Buffer data, int usage) {
		GLES20.glBufferData(target, size, data, usage);
	}
	
	public void glDeleteBuffers(int n, IntBuffer buffers) {GLES20.glDeleteBuffers(n, buffers);}
	
	public void glDrawElements(int mode, int count, int type, int offset) {
		GLES20.glDrawElements(mode, count, type, offset);
	}
	
	/**
	 * Whether the driver takes half-float vertex attributes. Asked once, on the GL thread.
	 */
	public boolean supportsHalfFloat() {
		if(halfFloat == null) {
			String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
			halfFloat = extensions != null && extensions.contains("GL_OES_vertex_half_float");
		}
		return halfFloat;
	}
}
