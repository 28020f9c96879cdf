package valrarix._engine30;

import android.opengl.GLES20;

/**
 * A linked shader program. Attributes and uniforms are addressed by number; the names they take in
 * the shader source are fixed here.
 */
public class AttributeBinder {
	/**
	 * Attribute names by index, as Mesh binds them. Index 5 is unused.
	 */
	private static final String[] ATTRIBUTES = {"a_position", "a_normal", "a_skinIndex",
			"a_tangent", "a_texCoord", null, "a_blendPosition", "a_blendNormal", "a_blendTangent"};
	private static final int[] ATTRIBUTE_SIZES = {3, 3, 4, 4, 2, 0, 3, 3, 4};
	/**
	 * Uniform names by number; the numbers between them are unused.
	 */
	private static final String[] UNIFORMS = new String[53];
	static {
		UNIFORMS[0] = "u_mvp";
		UNIFORMS[1] = "u_model";
		UNIFORMS[2] = "u_particlePosition";
		UNIFORMS[3] = "u_particleSize";
		UNIFORMS[4] = "u_particleRotation";
		UNIFORMS[5] = "u_color";
		UNIFORMS[6] = "u_rotationAxis";
		UNIFORMS[15] = "u_texture0";
		UNIFORMS[20] = "u_texture1";
		UNIFORMS[31] = "u_blendAmount";
		UNIFORMS[32] = "u_offset";
		UNIFORMS[33] = "u_time";
		UNIFORMS[37] = "u_skyScale";
		UNIFORMS[43] = "u_ambient";
		UNIFORMS[44] = "u_glow";
		UNIFORMS[52] = "u_lightPosition";
	}
	public final int program;
	private final int[] attributeLocations = new int[ATTRIBUTES.length];
	private final int[] uniformLocations = new int[UNIFORMS.length];
	
	public AttributeBinder(int program) {
		this.program = program;
		for(int i = 0; i < ATTRIBUTES.length; i++) {
			attributeLocations[i] = (ATTRIBUTES[i] == null) ? -1
					: GLES20.glGetAttribLocation(program, ATTRIBUTES[i]);
		}
		for(int i = 0; i < UNIFORMS.length; i++) {
			uniformLocations[i] = (UNIFORMS[i] == null) ? -1
					: GLES20.glGetUniformLocation(program, UNIFORMS[i]);
		}
	}
	
	/**
	 * Points the attribute at a vertex buffer. An attribute the program lacks is skipped.
	 */
	public void bindAttribute(int index, int bufferId, int type, boolean normalized) {
		int location = attributeLocations[index];
		if(location < 0) return;
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, ATTRIBUTE_SIZES[index], type, normalized, 0, 0);
	}
	
	public boolean hasAttribute(int index) {return attributeLocations[index] >= 0;}
	
	/**
	 * Int uniforms are texture units: setting one also makes that unit active, so the texture bound
	 * next lands in it.
	 */
	public void setUniform(int index, int unit) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		if(uniformLocations[index] >= 0) GLES20.glUniform1i(uniformLocations[index], unit);
	}
	
	public void setUniform(int index, float value) {
		if(uniformLocations[index] >= 0) GLES20.glUniform1f(uniformLocations[index], value);
	}
	
	public void setUniform(int index, float x, float y, float z) {
		if(uniformLocations[index] >= 0) GLES20.glUniform3f(uniformLocations[index], x, y, z);
	}
	
	public void setUniform(int index, Vector3 v) {setUniform(index, v.x, v.y, v.z);}
	
	public void setUniform(int index, ParticleStyle v) {
		if(uniformLocations[index] >= 0) {
			GLES20.glUniform4f(uniformLocations[index], v.x, v.y, v.z, v.w);
		}
	}
	
	public void setUniformMatrix(int index, float[] matrix) {
		if(uniformLocations[index] >= 0) {
			GLES20.glUniformMatrix4fv(uniformLocations[index], 1, false, matrix, 0);
		}
	}
}
