/*
 * Robolectric tests for the mesh loader and the GPU upload. A text model and a binary model built
 * in place are loaded into MeshData, tags are looked up by part of their name, tangents are made
 * on upload, and every GL buffer made is deleted on release. The binary fixture is written
 * big-endian by DataOutputStream, and ShadowBuffers replaces the GL buffer calls so the test can
 * count the names made and deleted.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {
	// One triangle whose v runs against +y (mirrored uvs), with one tag of two frames.
	private static final String TEXT = "TMDL 8\nnumtagframes 2\nvertex 3\nv 0 0 0\nv 1 0 0\nv 0 1 0\n"
			+ "normal 3\nn 0 0 1\nn 0 0 1\nn 0 0 1\ntc 3\nt 0 1\nt 1 1\nt 0 0\nwinding 1\nw 0 1 2\n"
			+ "tag Vent_Top\np 1 2 3 0 0 1 1 0 0\np 4 5 6 0 0 1 0 1 0\n";
	
	/**
	 * Loads under the name "m", which the text test reads back.
	 */
	private static MeshData load(byte[] bytes) {
		return Mesh.load("m", new ByteArrayInputStream(bytes));
	}
	
	/**
	 * Chunk header: a zero int, the four tag bytes, the element count and, for every tag but VERT,
	 * a zero long.
	 */
	private static void chunk(DataOutputStream out, String tag, int count) throws IOException {
		out.writeInt(0);
		out.writeBytes(tag);
		out.writeInt(count);
		if(!tag.equals("VERT")) out.writeLong(0);
	}
	
	private static byte[] binary(String windTag) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// File header: the magic bytes, three ints that end with the frame and tag frame counts,
		// then a zero long.
		out.writeBytes("BMDL");
		out.writeInt(11);
		out.writeInt(0);
		out.writeInt(1); // frames
		out.writeInt(2); // tag frames
		out.writeLong(0);
		// The index chunk's tag comes from the caller, so a misspelt tag can be tested.
		chunk(out, windTag, 1);
		for(int i = 0; i < 3; i++) out.writeShort(i);
		chunk(out, "TEXT", 3);
		for(int i = 0; i < 6; i++) out.writeFloat(i % 2);
		chunk(out, "VERT", 3);
		// Divisor for the fixed-point positions. At i = 3 the loop writes 256, read back as
		// 256/128 = 2; odd i write -128, read back as -1.
		out.writeFloat(128f);
		for(int i = 0; i < 9; i++) out.writeShort((i == 3) ? 256 : -128 * (i % 2));
		chunk(out, "NORM", 3);
		// Normals as signed bytes: z is 127, x and y are 0.
		for(int i = 0; i < 9; i++) out.writeByte((i % 3 == 2) ? 127 : 0);
		chunk(out, "TAGS", 1);
		// Binary tag names keep their case in the file.
		out.write(Arrays.copyOf("Impct_F_0".getBytes(StandardCharsets.US_ASCII), 16));
		// Each of the two tag frames holds a position (7 + frame, 8, 9), then six floats with 1 in
		// the third.
		for(int frame = 0; frame < 2; frame++) {
			out.writeFloat(7 + frame);
			out.writeFloat(8);
			out.writeFloat(9);
			for(int i = 0; i < 6; i++) out.writeFloat(i == 2 ? 1 : 0);
		}
		return bytes.toByteArray();
	}
	
	private static void assertTagPosition(AnimationFrame tag, int frame, float x, float y, float z) {
		Vector3 out = new Vector3();
		tag.getPositionAt(out, frame);
		assertEquals(x, out.x, 0f);
		assertEquals(y, out.y, 0f);
		assertEquals(z, out.z, 0f);
	}
	
	@Test
	public void loadsTextModelWithTwoFrameTag() {
		MeshData md = load(TEXT.getBytes(StandardCharsets.US_ASCII));
		assertEquals("m", md.name);
		assertEquals(3, md.getVertexCount());
		// Upper-case "VENT" is expected to match "Vent_Top", and the text loader to store the name
		// in lower case.
		AnimationFrame[] found = Mesh.findTagsContaining(md.tags, "VENT", false);
		assertEquals(1, found.length);
		assertEquals("vent_top", found[0].getName());
		assertTagPosition(found[0], 0, 1, 2, 3);
		assertTagPosition(found[0], 1, 4, 5, 6);
		// A model without tags has none to find.
		MeshData bare = load(TEXT.substring(0, TEXT.indexOf("tag ")).getBytes(StandardCharsets.US_ASCII));
		assertEquals(0, Mesh.findTagsContaining(bare.tags, "vent", false).length);
	}
	
	@Test
	public void loadsBinaryModelWithFixedPointPositions() throws IOException {
		MeshData md = load(binary("WIND"));
		assertEquals(3, md.getVertexCount());
		assertEquals(2f, md.positions[3], 0f);
		assertEquals(-1f, md.positions[1], 0f);
		AnimationFrame[] found = Mesh.findTagsContaining(md.tags, "impct_f", false);
		assertEquals(1, found.length);
		assertTagPosition(found[0], 0, 7, 8, 9);
		// Frame 1 was written with x = 7 + 1.
		assertTagPosition(found[0], 1, 8, 8, 9);
	}
	
	@Test
	public void wrongChunkTagGivesNull() throws IOException {
		// A single wrong byte in a chunk tag makes load return null instead of throwing.
		assertNull(load(binary("WINX")));
	}
	
	@Test
	public void uploadGeneratesTangentsAndRenders() {
		MeshData md = load(TEXT.getBytes(StandardCharsets.US_ASCII));
		Mesh mesh = new Mesh();
		mesh.uploadModel(md, true);
		// Tangent along +u is +x; with v mirrored the bitangent is -y, so w is -1.
		assertArrayEquals(new byte[] {127, 0, 0, -127}, Arrays.copyOf(md.tangents, 4));
		// The render call is only expected not to throw under the GL shadow.
		mesh.renderFrame(new AttributeBinder(0));
	}
	
	/**
	 * Hands out buffer names one by one and records the deleted ones.
	 */
	@Implements(GLES20.class)
	public static class ShadowBuffers extends ShadowGLES20 {
		/**
		 * Last name handed out; names start at 1.
		 */
		static int made;
		static final Set<Integer> deleted = new HashSet<Integer>();
		
		@Implementation
		protected static void glGenBuffers(int n, IntBuffer buffers) {
			for(int i = 0; i < n; i++) buffers.put(i, ++made);
		}
		
		@Implementation
		protected static void glDeleteBuffers(int n, IntBuffer buffers) {
			for(int i = 0; i < n; i++) deleted.add(buffers.get(i));
		}
	}
	
	@Test
	@Config(shadows = ShadowBuffers.class)
	public void releaseDeletesEveryUploadedBuffer() {
		// Static state, reset so this test counts from zero.
		ShadowBuffers.made = 0;
		ShadowBuffers.deleted.clear();
		// The colour and skin data add colour, skin index and skin weight buffers to the upload.
		String coloured = TEXT + "color 3\nc 255 0 0 255\nc 255 0 0 255\nc 255 0 0 255\n"
				+ "skindata 3\ns 0 0 0 0 255 0 0 0\ns 0 0 0 0 255 0 0 0\ns 0 0 0 0 255 0 0 0\n";
		Mesh mesh = new Mesh();
		mesh.uploadModel(load(coloured.getBytes(StandardCharsets.US_ASCII)), true);
		mesh.releaseBuffers();
		// Position, normal and tangent of the frame, then index, texture coordinate, skin index,
		// skin weight and colour.
		assertEquals(8, ShadowBuffers.made);
		// Names 1 to made are all the names handed out, so each must be among the deleted.
		for(int id = 1; id <= ShadowBuffers.made; id++) {
			assertTrue("buffer " + id, ShadowBuffers.deleted.contains(id));
		}
	}
}
