/*
 * Keeps a camera's projection, view and combined view-projection matrices, rebuilding each only
 * when it is read after a change. Setters store new values and raise dirty flags, and they skip
 * all work when the value is unchanged. The matrix getters call updateView or updateProjection as
 * the flags require. Both update methods recompute the combined matrix as projection times view.
 */
package valrarix._engine30;

public class Camera {
	private final Matrix4 projectionMatrix = new Matrix4();
	private final Matrix4 viewMatrix = new Matrix4();
	private final Matrix4 viewProjectionMatrix = new Matrix4();
	/**
	 * Both start true, so the first matrix read builds everything from the defaults below.
	 */
	private boolean projectionDirty = true;
	private boolean viewDirty = true;
	// 0 selects an orthographic projection, any other value a perspective one
	private int projectionMode = 0;
	private float fieldOfView = 60.0f;
	private float nearPlane = 1.0f;
	private float farPlane = 1000.0f;
	/**
	 * The default is 9/16 = 0.5625 until setAspect is called.
	 */
	private float aspect = 9.00f / 16.00f;
	private float orthoLeft = -1.0f;
	private float orthoRight = 1.0f;
	private float orthoBottom = -1.0f;
	private float orthoTop = 1.0f;
	private float orthoNear = 0.0f;
	private float orthoFar = 1.0f;
	private final Vector3 eye = new Vector3();
	/**
	 * By default the eye sits at the origin, looks along +y, and has +z as up.
	 */
	private final Vector3 target = new Vector3(0f, 1f, 0f);
	private final Vector3 up = new Vector3(0f, 0f, 1f);
	private final Vector3 rotation = new Vector3();
	private boolean rotationDirty = true;
	/**
	 * Raised together with every specific flag. Nothing in this class clears it.
	 */
	protected boolean dirty;
	
	public Camera(int mode) {
		setProjectionMode(mode);
	}
	
	private void updateProjection() {
		if(projectionMode == 0) {
			projectionMatrix.setOrtho(orthoLeft, orthoRight, orthoBottom, orthoTop, orthoNear, orthoFar);
		} else {
			projectionMatrix.setPerspective(fieldOfView, aspect, nearPlane, farPlane);
		}
		// This multiplies by whatever viewMatrix holds now, which is stale if the view is also
		// dirty. That is why getViewProjectionMatrix updates the view before the projection.
		Matrix4.multiply(viewProjectionMatrix, projectionMatrix, viewMatrix);
		projectionDirty = false;
	}
	
	private void updateView() {
		viewMatrix.setLookAt(
				eye.x, eye.y, eye.z,
				target.x, target.y, target.z,
				up.x, up.y, up.z);
		Matrix4.multiply(viewProjectionMatrix, projectionMatrix, viewMatrix);
		viewDirty = false;
	}
	
	public float getAspect() {return aspect;}
	
	public void setAspect(final float aspect) {
		// The comparison is exact on floats, so setting an equal value leaves every flag
		// untouched.
		if(this.aspect == aspect) return;
		projectionDirty = true;
		dirty = true;
		this.aspect = aspect;
	}
	
	public void setEye(float x, float y, float z) {
		if(eye.x == x && eye.y == y && eye.z == z) return;
		eye.x = x; eye.y = y; eye.z = z;
		viewDirty = true;
		rotationDirty = true;
		dirty = true;
	}
	
	public void setProjectionMode(final int mode) {
		// Unlike the other setters, this marks everything dirty even when the mode is unchanged.
		projectionMode = mode;
		viewDirty = true;
		projectionDirty = true;
		rotationDirty = true;
		dirty = true;
	}
	
	/**
	 * Returns the live vector. Writing to it directly raises no dirty flag, so changes should go
	 * through setEye.
	 */
	public Vector3 getEye() {return eye;}
	
	public void setTarget(float x, float y, float z) {
		if(target.x == x && target.y == y && target.z == z) return;
		target.x = x; target.y = y; target.z = z;
		viewDirty = true;
		rotationDirty = true;
		dirty = true;
	}
	
	public Vector3 getTarget() {return target;}

	public void setUp(float x, float y, float z) {
		if(up.x == x && up.y == y && up.z == z) return;
		up.x = x; up.y = y; up.z = z;
		viewDirty = true;
		dirty = true;
	}
	
	/**
	 * Cached until eye or target changes. The up vector does not feed into it.
	 */
	public Vector3 getRotation() {
		if(rotationDirty) {
			rotation.set(target);
			rotation.subtract(eye);
			rotation.normalize();
			rotationDirty = false;
		}
		return rotation;
	}
	
	/**
	 * Aspect is not part of this call; it is changed through setAspect.
	 */
	public void setPerspective(final float fovy, final float near, final float far) {
		if(fieldOfView == fovy && nearPlane == near && farPlane == far) return;
		projectionDirty = true;
		dirty = true;
		fieldOfView = fovy;
		nearPlane = near;
		farPlane = far;
	}
	
	public Matrix4 getViewMatrix() {
		if(viewDirty) updateView();
		return viewMatrix;
	}
	
	public Matrix4 getProjectionMatrix() {
		if(projectionDirty) updateProjection();
		return projectionMatrix;
	}
	
	public Matrix4 getViewProjectionMatrix() {
		// If both flags are set, updateView first multiplies by the old projection, and
		// updateProjection then recomputes the product with the fresh one. The returned matrix is
		// therefore current either way.
		if(viewDirty) updateView();
		if(projectionDirty) updateProjection();
		return viewProjectionMatrix;
	}
}
