package valrarix._engine30;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix, as GL takes it.
 */
public class Matrix4 {
	public final float[] values = new float[16];
	
	public Matrix4() {
		Matrix.setIdentityM(values, 0);
	}
	
	public void setOrtho(float left, float right, float bottom, float top, float near, float far) {
		Matrix.orthoM(values, 0, left, right, bottom, top, near, far);
	}
	
	public void setPerspective(float fovy, float aspect, float near, float far) {
		Matrix.perspectiveM(values, 0, fovy, aspect, near, far);
	}
	
	/**
	 * A view matrix from the eye toward the centre, with the given up direction.
	 */
	public void setLookAt(float eyeX, float eyeY, float eyeZ, float centreX, float centreY,
			float centreZ, float upX, float upY, float upZ) {
		Matrix.setLookAtM(values, 0, eyeX, eyeY, eyeZ, centreX, centreY, centreZ, upX, upY, upZ);
	}
	
	/**
	 * out = a * b. out must be neither a nor b.
	 */
	public static void multiply(Matrix4 out, Matrix4 a, Matrix4 b) {
		Matrix.multiplyMM(out.values, 0, a.values, 0, b.values, 0);
	}
}
