package valrarix._engine30;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A model as loaded by Mesh.load(), before it is uploaded to OpenGL. Per-vertex arrays hold every
 * frame one after another (frame f of positions starts at f * vertexCount * 3); texture
 * coordinates, skin data, colours and indices are shared by all frames.
 */
public class MeshData {
	/**
	 * xyz per vertex per frame.
	 */
	public float[] positions;
	/**
	 * xyz per vertex per frame, as signed bytes scaled by 127.
	 */
	public byte[] normals;
	/**
	 * xyz and handedness (w) per vertex per frame, as signed bytes scaled by 127. May be null.
	 */
	public byte[] tangents;
	public byte[] skinIndices;
	public byte[] skinWeights;
	/**
	 * uv per vertex.
	 */
	public float[] texCoords;
	/**
	 * rgba per vertex. May be null.
	 */
	public byte[] colors;
	/**
	 * Three vertex indices per triangle.
	 */
	public short[] indices;
	public int frameCount;
	/**
	 * Model name, set by Mesh.load().
	 */
	public String name;
	/**
	 * Tag points keyed by name, or null when the model has none.
	 */
	public LinkedHashMap<String, AnimationFrame> tags;
	
	public MeshData(float[] positions, byte[] normals, byte[] tangents, byte[] skinIndices,
			byte[] skinWeights, float[] texCoords, byte[] colors, short[] indices, int frameCount) {
		this.positions = positions;
		this.normals = normals;
		this.tangents = tangents;
		this.skinIndices = skinIndices;
		this.skinWeights = skinWeights;
		this.texCoords = texCoords;
		this.colors = colors;
		this.indices = indices;
		this.frameCount = frameCount;
	}
	
	public int getVertexCount() {
		return positions.length / 3 / frameCount;
	}
	
	/**
	 * Fills tangents for every frame from positions, normals, texture coordinates and indices.
	 * Each triangle's tangent (along +u) and bitangent (along +v) are summed on its three
	 * vertices; per vertex the tangent is made orthogonal to the normal (Gram-Schmidt) and
	 * normalised, and w is -1 when normal x tangent points against the bitangent, else 1.
	 * A vertex with no usable tangent (degenerate uvs) gets xyz 0.
	 */
	public void generateTangents() {
		int vertexCount = getVertexCount();
		tangents = new byte[vertexCount * 4 * frameCount];
		float[] tan = new float[vertexCount * 3];
		float[] bitan = new float[vertexCount * 3];
		for(int frame = 0; frame < frameCount; frame++) {
			int base = frame * vertexCount * 3;
			Arrays.fill(tan, 0f);
			Arrays.fill(bitan, 0f);
			for(int a = 0; a + 2 < indices.length; a += 3) {
				int i0 = indices[a] & 0xffff, i1 = indices[a + 1] & 0xffff, i2 = indices[a + 2] & 0xffff;
				float x1 = positions[base + i1 * 3] - positions[base + i0 * 3];
				float y1 = positions[base + i1 * 3 + 1] - positions[base + i0 * 3 + 1];
				float z1 = positions[base + i1 * 3 + 2] - positions[base + i0 * 3 + 2];
				float x2 = positions[base + i2 * 3] - positions[base + i0 * 3];
				float y2 = positions[base + i2 * 3 + 1] - positions[base + i0 * 3 + 1];
				float z2 = positions[base + i2 * 3 + 2] - positions[base + i0 * 3 + 2];
				float s1 = texCoords[i1 * 2] - texCoords[i0 * 2];
				float t1 = texCoords[i1 * 2 + 1] - texCoords[i0 * 2 + 1];
				float s2 = texCoords[i2 * 2] - texCoords[i0 * 2];
				float t2 = texCoords[i2 * 2 + 1] - texCoords[i0 * 2 + 1];
				float det = s1 * t2 - s2 * t1;
				if(det == 0f) {
					continue;
				}
				float r = 1f / det;
				float sx = (t2 * x1 - t1 * x2) * r, sy = (t2 * y1 - t1 * y2) * r, sz = (t2 * z1 - t1 * z2) * r;
				float tx = (s1 * x2 - s2 * x1) * r, ty = (s1 * y2 - s2 * y1) * r, tz = (s1 * z2 - s2 * z1) * r;
				for(int v : new int[] {i0, i1, i2}) {
					tan[v * 3] += sx;
					tan[v * 3 + 1] += sy;
					tan[v * 3 + 2] += sz;
					bitan[v * 3] += tx;
					bitan[v * 3 + 1] += ty;
					bitan[v * 3 + 2] += tz;
				}
			}
			for(int v = 0; v < vertexCount; v++) {
				float nx = normals[base + v * 3], ny = normals[base + v * 3 + 1], nz = normals[base + v * 3 + 2];
				float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
				if(nl > 0f) {
					nx /= nl;
					ny /= nl;
					nz /= nl;
				}
				float d = nx * tan[v * 3] + ny * tan[v * 3 + 1] + nz * tan[v * 3 + 2];
				float x = tan[v * 3] - nx * d, y = tan[v * 3 + 1] - ny * d, z = tan[v * 3 + 2] - nz * d;
				float l = (float) Math.sqrt(x * x + y * y + z * z);
				if(l > 0f) {
					x /= l;
					y /= l;
					z /= l;
				}
				// (n x t) . bitangent gives the handedness of the uv mapping.
				float h = (ny * z - nz * y) * bitan[v * 3] + (nz * x - nx * z) * bitan[v * 3 + 1]
						+ (nx * y - ny * x) * bitan[v * 3 + 2];
				int out = (frame * vertexCount + v) * 4;
				tangents[out] = (byte) (x * Byte.MAX_VALUE);
				tangents[out + 1] = (byte) (y * Byte.MAX_VALUE);
				tangents[out + 2] = (byte) (z * Byte.MAX_VALUE);
				tangents[out + 3] = (byte) ((h < 0f) ? -Byte.MAX_VALUE : Byte.MAX_VALUE);
			}
		}
	}
}
