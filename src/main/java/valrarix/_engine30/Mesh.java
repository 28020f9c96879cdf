/*
 * Reads model files in a text or a binary layout into MeshData arrays, uploads those arrays to
 * OpenGL buffer objects, and binds and draws them through an AttributeBinder. load() checks the
 * four-byte marker at the start of the stream, then hands the reset stream to readBinary() or
 * readText(). uploadModel() then turns the MeshData into one FrameBuffers entry per animation
 * frame, plus index, texture coordinate, skin and color buffers shared by all frames. Rendering
 * calls bindFrameAttributes(), drawElements() and unbindBuffers() in that order, and
 * releaseBuffers() deletes every buffer id the mesh holds. Named tag frames from the file are kept
 * in the tags map and can be searched with findTagsContaining().
 */
package valrarix._engine30;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * VBO model object and loader for text and binary model files.  Models can
 * have several frames for morph animation, including normals and tangents.
 * Attributes are bound in the following order: 0 - position, 1 - normal,
 * 2 - skin index, 3 - tangent, 4 - texture coordinates.  The blend frame of a
 * morph animation uses 6 - position, 7 - normal, 8 - tangent.
 * <br><br>
 * There are convenience functions to bind and render, or to bind and release
 * the buffers.
 */
public class Mesh
{
	/**
	 * Shared default tag frame, created on first construction.
	 */
	private static AnimationFrame defaultFrame = null;
	
	/**
	 * Buffer ids of each animation frame.
	 */
	protected FrameBuffers[] frames;
	
	/**
	 * Set by uploadModel() to the index count divided by three.
	 */
	protected int triangleCount;
	
	/**
	 * Number of 16-bit indices in the element buffer, used as the count in drawElements().
	 */
	protected int indexCount;
	
	/**
	 * Taken from MeshData.getVertexCount(); when it is zero, uploadModel() creates no buffers.
	 */
	protected int vertexCount;
	
	/**
	 * The values used by glBindBuffer().
	 */
	private int texCoordBufferId = 0;
	private int skinIndexBufferId = 0;
	protected int indexBufferId = 0;
	protected int skinWeightBufferId = 0;
	protected int colorBufferId = 0;
	/**
	 * Component type of the position and texture coordinate buffers. uploadModel() sets it to
	 * GL_FLOAT, or to the constant it uses for half-float data.
	 */
	protected int componentType = GLES20.GL_FLOAT;
	
	/**
	 * Tag points loaded with the model, keyed by name.  Optional.
	 */
	protected LinkedHashMap<String, AnimationFrame> tags = null;
	
	/**
	 * Model name, used in log messages.
	 */
	public String name;
	
	/**
	 * The first construction creates the shared single-frame default tag, with its position at the
	 * origin, forward along +Z and up along +X; later constructions reuse it.
	 */
	public Mesh()
	{
		if (defaultFrame == null)
		{
			defaultFrame = new AnimationFrame(1);
			defaultFrame.setPosition(0,0,0, 0);
			defaultFrame.setForward(0,0,1, 0);
			defaultFrame.setUp(1,0,0, 0);
		}
	}
	
	/**
	 * Parses the binary layout from a stream positioned at its start, including the four marker
	 * bytes. Each chunk is a 4-byte skip, a 4-byte tag, a count and 8 skipped bytes, followed by
	 * the data. The WIND, TEXT, VERT and NORM chunks must appear in that order. COLR and SKIN are
	 * optional and sit between TEXT and VERT. Any mismatch or read error is caught, and the method
	 * returns null.
	 */
	private static MeshData readBinary(InputStream is)
	{
		MeshData md;
		byte[] bt;
		float[] fl;
		short[] st;
		byte[] tan_bytes = null;
		byte[] skin_index_bytes = null, skin_weight_bytes = null;
		LinkedHashMap<String, AnimationFrame> result = new LinkedHashMap<String, AnimationFrame>();
		AnimationFrame tag;
		try {
			DataInputStream dis = new DataInputStream(is);
			bt = new byte[4];
			// Skips the marker bytes that load() already checked before resetting the stream.
			dis.skip(4);
			int version = dis.readInt();
			dis.readInt();
			// The frame count sizes the position, normal and tangent arrays, which hold every
			// frame back to back.
			int numframes = dis.readInt();
			int numtagframes;
			
			// From version 11 the header stores a separate tag frame count; older files use the
			// mesh frame count for tags.
			if (version >= 11)
			{
				numtagframes = dis.readInt();
				dis.skip(8);
			}
			else
			{
				dis.skip(12);
				numtagframes = numframes;
			}
			
			dis.skip(4);
			
			dis.readFully(bt, 0, 4); // WIND
			if (bt[0] != 'W' || bt[1] != 'I' || bt[2] != 'N' || bt[3] != 'D')
			{
				Log.error(" - invalid chunk tag: " + new String(bt) + ", expected WIND");
				throw new Exception();
			}
			
			// The count is in triangles, so it is multiplied by three to get indices, with 2 bytes
			// read per index.
			int indices_count = dis.readInt() * 3;
			dis.skip(8);
			byte[] tempIndices = new byte[indices_count * 2];
			dis.readFully(tempIndices);
			st = new short[indices_count];
			for (int a = 0, temp_index = 0; a < st.length; a++, temp_index += 2)
			{
				// Rebuilds a big-endian signed short: the high byte keeps its sign and the low
				// byte is masked to 0..255. For example, bytes 0x01 and 0xFF give 256 + 255 = 511.
				st[a] = (short)((tempIndices[temp_index] << 8) + (tempIndices[temp_index + 1] & 0xff));
			}
			
			dis.skip(4);
			dis.readFully(bt, 0, 4);
			if (bt[0] != 'T' || bt[1] != 'E' || bt[2] != 'X' || bt[3] != 'T')
			{
				Log.error(" - invalid chunk tag: " + new String(bt) + ", expected TEXT");
				throw new Exception();
			}
			
			// Count texture coordinate blocks
			int tc_count = dis.readInt();
			dis.skip(8);
			// Two coordinates per entry, four big-endian bytes per float.
			byte[] ftempVerts = new byte[tc_count * 2 * 4];
			dis.readFully(ftempVerts);
			fl = new float[tc_count * 2]; // Two floats per coordinate
			for (int a = 0, temp_index = 0; a < fl.length; a++, temp_index += 4)
			{
				fl[a] = Float.intBitsToFloat(
								ftempVerts[temp_index + 0] << 24 |
								(ftempVerts[temp_index + 1] & 0xff) << 16 |
								(ftempVerts[temp_index + 2] & 0xff) << 8 |
								(ftempVerts[temp_index + 3] & 0xff));
			}
			
			dis.skip(4);
			dis.readFully(bt, 0, 4);
			byte[] color_bytes = null;
			// Color data is kept as raw bytes, four per entry. After it, the next tag is read so
			// the SKIN and VERT checks see it.
			if (bt[0] == 'C' && bt[1] == 'O' && bt[2] == 'L' && bt[3] == 'R')
			{
				color_bytes = new byte[dis.readInt() * 4];
				dis.skip(8);
				dis.readFully(color_bytes);
				dis.skip(4);
				dis.readFully(bt, 0, 4);
			}
			
			// Each skin entry is 8 bytes: four index bytes followed by four weight bytes.
			if (bt[0] == 'S' && bt[1] == 'K' && bt[2] == 'I' && bt[3] == 'N')
			{
				int skin_count = dis.readInt();
				byte[] temp_skin_index_bytes = new byte[skin_count * 8]; 
				Log.info("  - contains skin data");
				dis.skip(8);
				dis.readFully(temp_skin_index_bytes);
				skin_index_bytes = new byte[skin_count * 4];
				skin_weight_bytes = new byte[skin_count * 4];
				// Split each 8-byte entry into the index and weight arrays
				for (int a = 0; a < temp_skin_index_bytes.length; a += 8)
				{
					// Entry offsets step by 8 while each output array steps by 4, so halving the
					// offset gives the write position. For example, the entry at byte 16 writes
					// output bytes 8..11 of both arrays.
					int write_index = a / 2;
					skin_index_bytes[write_index] = temp_skin_index_bytes[a + 0];
					skin_index_bytes[write_index + 1] = temp_skin_index_bytes[a + 1];
					skin_index_bytes[write_index + 2] = temp_skin_index_bytes[a + 2];
					skin_index_bytes[write_index + 3] = temp_skin_index_bytes[a + 3];
					skin_weight_bytes[write_index] = temp_skin_index_bytes[a + 4];
					skin_weight_bytes[write_index + 1] = temp_skin_index_bytes[a + 5];
					skin_weight_bytes[write_index + 2] = temp_skin_index_bytes[a + 6];
					skin_weight_bytes[write_index + 3] = temp_skin_index_bytes[a + 7];
				}
				dis.skip(4);
				dis.readFully(bt, 0, 4);
			}
			
			if (bt[0] != 'V' || bt[1] != 'E' || bt[2] != 'R' || bt[3] != 'T')
			{
				Log.error(" - invalid chunk tag: " + new String(bt) + ", expected VERT");
				throw new Exception();
			}
			
			// Positions are stored as fixed-point shorts
			float[] positions = new float[dis.readInt() * 3 * numframes];
			float fixed_scale;
			// Before version 9 the scale is an integer, and a stored 0 means 128. From version 9
			// it is a float. Either way, the 4 bytes after the count are used or skipped so that
			// the short data starts at the same offset.
			if (version < 9)
			{
				int scale = dis.readInt();
				if (scale == 0)
				{
					scale = 128;
				}
				fixed_scale = (float)scale;
				dis.skip(4);
			}
			else
			{
				fixed_scale = dis.readFloat();
			}
			byte[] temp_verts = new byte[positions.length * 2];
			dis.readFully(temp_verts);
			for (int a = 0, temp_index = 0; a < positions.length; a++, temp_index += 2)
			{
				// Fixed-point decode: a stored short of 384 with scale 128 gives 3.0, and -64
				// gives -0.5.
				positions[a] = ((temp_verts[temp_index] << 8) + (temp_verts[temp_index + 1] & 0xff)) / fixed_scale;
			}
			
			dis.skip(4);
			dis.readFully(bt, 0, 4);
			if (bt[0] != 'N' || bt[1] != 'O' || bt[2] != 'R' || bt[3] != 'M')
			{
				Log.error(" - invalid chunk tag: " + new String(bt) + ", expected NORM");
				throw new Exception();
			}
			
			// Normals stay as signed bytes, three per vertex per frame, with no conversion.
			byte[] vtemp = new byte[dis.readInt() * 3 * numframes];
			dis.skip(8);
			dis.readFully(vtemp);
			
			// Files before version 5 end after the normals and carry no tangents or tags.
			if (version >= 5)
			{
				dis.skip(4);
				dis.readFully(bt, 0, 4);
				if (version >= 10)
				{
					if (bt[0] == 'T' && bt[1] == 'A' && bt[2] == 'N' && bt[3] == 'G')
					{
						Log.info("  - contains tangents");
						// Tangents are four signed bytes per vertex per frame. The tag after them
						// is read so the TAGS check follows.
						tan_bytes = new byte[dis.readInt() * 4 * numframes];
						dis.skip(8);
						dis.readFully(tan_bytes);
						dis.skip(4);
						dis.readFully(bt, 0, 4);
					}
				}
				
				if (bt[0] != 'T' || bt[1] != 'A' || bt[2] != 'G' || bt[3] != 'S')
				{
					Log.error(" - invalid chunk tag: " + new String(bt) + ", expected TAGS");
					throw new Exception();
				}
				int tag_count = dis.readInt();
				
				dis.skip(8);
				for (int a = 0; a < tag_count; a++)
				{
					// One frame object per tag, holding numtagframes sets of vectors.
					tag = new AnimationFrame(numtagframes);
					byte[] temp_name = new byte[16];
					dis.readFully(temp_name, 0, 16);
					// For each 16 char tag, numtagframes sets of position, forward and up vectors
					for (int b = 0; b < numtagframes; b++)
					{
						tag.setPosition(dis.readFloat(), dis.readFloat(), dis.readFloat(), b);
						float look_x = dis.readFloat();
						float look_y = dis.readFloat();
						float look_z = dis.readFloat();
						tag.setForward(look_x, look_y, look_z, b);
						// Before version 8 only forward is stored, so the up vector receives the
						// forward values just read.
						if (version >= 8)
						{
							look_x = dis.readFloat();
							look_y = dis.readFloat();
							look_z = dis.readFloat();
						}
						tag.setUp(look_x, look_y, look_z, b);
					}
					// Names are lowercased, as in the text reader, so searches find them.
					String new_name = new String(temp_name).trim().toLowerCase(Locale.ENGLISH);
					tag.setName(new_name);
					result.put(new_name, tag);
				}
			}
			
			// Tags are attached only when at least one was read; otherwise md.tags stays as
			// MeshData sets it.
			md = new MeshData(positions, vtemp, tan_bytes, skin_index_bytes, skin_weight_bytes, fl, color_bytes, st, numframes);
			if (result.size() > 0)
			{
				md.tags = result;
			}
		}
		catch (Exception e)
		{
			// Every parse failure, including the deliberate throws after a bad tag, ends here and
			// yields null.
			Log.error(" - ERROR reading model!");
			md = null;
		}
		
		return md;
	}
	
	/**
	 * Loads mesh data from a text or binary stream into arrays (but does NOT
	 * upload to OpenGL).  The stream must support reset().
	 * @return The loaded data structure, or null on error.
	 */
	public static MeshData load(String name, InputStream dataStream)
	{
		// The four marker bytes are read through a DataInputStream so that a short read raises an
		// error, and then the stream is rewound. The caller must have marked the stream at its
		// start for reset() to return there.
		boolean loadBinary = false;
		try {
			byte[] tag = new byte[4];
			new DataInputStream(dataStream).readFully(tag);
			if (tag[0] == 'T' && tag[1] == 'M' && tag[2] == 'D' && tag[3] == 'L')
			{
				loadBinary = false;
			}
			else if (tag[0] == 'B' && tag[1] == 'M' && tag[2] == 'D' && tag[3] == 'L')
			{
				loadBinary = true;
			}
			else
			{
				Log.error("MeshManager: ERROR, encoding tag is neither binary nor text: " + name);
				return null;
			}
			
			// Rewinding means both readers see the marker again: readBinary() skips it, and
			// readText() parses its line for the version.
			dataStream.reset();
		} catch (Exception e) {
			Log.error("MeshManager: ERROR reading " + name);
			return null;
		}
		
		MeshData md = null;
		if (loadBinary)
		{
			md = readBinary(dataStream);
		}
		else
		{
			md = readText(dataStream);
		}
		
		if (md != null)
		{
			// The name is set only on success, so a null result carries no name.
			md.name = name;
		}
		return md;
	}
	
	/**
	 * Returns the frames whose keys contain the given text, compared against a lowercased query.
	 * Keys are not lowercased here; the readers store them in lowercase. A null or empty map gives
	 * an empty array. A first pass counts the matches to size the result, and a second pass fills
	 * it. With sorted set, the order is alphabetical by key; otherwise it follows the map's key
	 * iteration order. For example, keys gun_b, head, gun_a with query "GUN" and sorted true give
	 * the gun_a and gun_b frames.
	 */
	public static AnimationFrame[] findTagsContaining(AbstractMap<String, AnimationFrame> frames, String containedString, boolean sorted)
	{
		int result_num = 0;
		containedString = containedString.toLowerCase(Locale.ENGLISH);
		String[] keys = keysToArray(frames);
		if (keys == null)
		{
			return new AnimationFrame[0];
		}
		if (sorted)
		{
			Arrays.sort(keys);
		}
		for (int a = 0; a < keys.length; a++)
		{
			if (keys[a].contains(containedString))
			{
				result_num++;
			}
		}
		
		AnimationFrame[] result = new AnimationFrame[result_num];
		result_num = 0;
		for (int a = 0; a < keys.length; a++)
		{
			String key = keys[a];
			if (key.contains(containedString))
			{
				result[result_num++] = frames.get(key);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null, not an empty array, for a null or empty map; findTagsContaining() relies on
	 * that to return early.
	 */
	public static String[] keysToArray(AbstractMap<String, ?> map)
	{
		String[] result = null;
		if ((map != null) && (map.size() != 0))
		{
			Set<String> set = map.keySet();
			result = set.toArray(new String[set.size()]);
		}
		
		return result;
	}
	
	/**
	 * Parses the whole stream as lowercased ASCII lines. A header line names a section and its
	 * count and sets the mode; later lines with more than two tokens are data for that mode, and
	 * their first token is skipped. The numframes and numtagframes lines must come before the
	 * sections they size, because arrays are allocated when their header is seen. Any parse or
	 * index error returns null and logs the line reached.
	 */
	private static MeshData readText(InputStream file)
	{
		MeshData md;
		float[] vtemp = null;
		float[] tex_coords = null;
		byte[] tempColor = null;
		short[] indices = null;
		byte[] vnormals = null, vtangents = null, index_a = null, index_b = null;
		int modelVersion = 0;
		LinkedHashMap<String, AnimationFrame> modelFrames = new LinkedHashMap<String, AnimationFrame>();
		AnimationFrame currentTag = null;
		// Write positions in each of the arrays
		int i = 0, n = 0, c = 0, d = 0, t = 0, ii = 0, b = 0, k = 0;
		// Stays 1 unless a numframes line appears, so single-frame files need no such line.
		int numframes = 1; // Normals and vertices
		int numtagframes = 1;
		String line = "";
		int line_no = 0;
		try {
			// Reads as many bytes as available() reports, so the whole model is expected to be
			// available at once.
			byte[] temp_bytes = new byte[file.available()];
			new DataInputStream(file).readFully(temp_bytes);
			// Lowercasing everything first makes the keyword checks and the tag names
			// case-insensitive.
			String[] lines = (new String(temp_bytes, "ascii")).toLowerCase(Locale.ENGLISH).split("\n");
			
			int mode = 0;
			for (int a = 0; a < lines.length; a++)
			{
				line_no++;
				line = lines[a].trim();
				String[] tokens = line.split("\\s");
				
				// Checks use contains() in this order, so the earlier keywords win. numtagframes
				// is tested before tag, because that line also contains "tag".
				if (line.contains("vertex"))
				{
					// A repeated vertex header, for example one per frame, keeps the existing
					// array and its write position, so later frames fill the array after the
					// earlier ones.
					vtemp =  (vtemp != null) ? vtemp : new float[Integer.parseInt(tokens[1]) * 3 * numframes];
					mode = 1;
				}
				else if (line.contains("normal"))
				{
					vnormals = (vnormals != null) ? vnormals : new byte[Integer.parseInt(tokens[1]) * 3 * numframes];
					mode = 4;
				}
				else if (line.contains("tangent"))
				{
					vtangents = (vtangents != null) ? vtangents : new byte[Integer.parseInt(tokens[1]) * 4 * numframes];
					mode = 7;
				}
				else if (line.contains("skindata"))
				{
					int skin_count = Integer.parseInt(tokens[1]);
					index_b = (index_b != null) ? index_b : new byte[skin_count * 4];
					index_a = (index_a != null) ? index_a : new byte[skin_count * 4]; 
					mode = 8;
				}
				else if (line.contains("tc"))
				{
					// The tc, color and winding headers reallocate their arrays each time, but
					// their write positions are not reset.
					tex_coords = new float[Integer.parseInt(tokens[1]) * 2];
					mode = 2;
				}
				else if (line.contains("color"))
				{
					tempColor = new byte[Integer.parseInt(tokens[1]) * 4];
					mode = 3;
				}
				else if (line.contains("winding"))
				{
					indices = new short[Integer.parseInt(tokens[1]) * 3];
					mode = 5;
				}
				else if (line.contains("tmdl"))
				{
					modelVersion = Integer.parseInt(tokens[1]);
				}
				else if (line.contains("numframes"))
				{
					numframes = Integer.parseInt(tokens[1]);
				}
				else if (line.contains("numtagframes"))
				{
					numtagframes = Integer.parseInt(tokens[1]);
				}
				else if (line.contains("tag"))
				{
					// Tag names are the remaining tokens joined by single spaces.
					String tagName = "";
					for (int b2 = 1; b2 < tokens.length; b2++)
					{
						tagName = (tagName.contentEquals("")) ? tagName : tagName + " ";
						tagName = tagName + tokens[b2];
					}
					
					// Each tag restarts the per-frame counter, so its data lines fill frames 0, 1,
					// 2 and so on.
					currentTag = new AnimationFrame(numtagframes);
					currentTag.setName(tagName);
					modelFrames.put(tagName, currentTag);
					mode = 6;
					ii = 0;
				}
				else if (!line.contains("frame") && tokens.length > 2)
				{
					// Lines containing "frame" and lines with two or fewer tokens are ignored. Any
					// mode left at 0 matches no case.
					switch (mode)
					{
					case 1: // Vertex coordinates
						vtemp[i]     = Float.parseFloat(tokens[1]);
						vtemp[i + 1] = Float.parseFloat(tokens[2]);
						vtemp[i + 2] = Float.parseFloat(tokens[3]);
						i += 3;
						break;
					case 2: // Texture coordinates (U,V)
						tex_coords[n]     = Float.parseFloat(tokens[1]);
						tex_coords[n + 1] = Float.parseFloat(tokens[2]);
						n += 2; // U, V
						break;
					case 3: // Vertex colors
						short red    = Short.parseShort(tokens[1]);
						short green  = Short.parseShort(tokens[2]);
						short blue   = Short.parseShort(tokens[3]);
						short alpha  = Short.parseShort(tokens[4]);
						tempColor[c] = (byte)red;
						tempColor[c + 1] = (byte)green;
						tempColor[c + 2] = (byte)blue;
						tempColor[c + 3] = (byte)alpha;
						c += 4;
						break;
					case 4: // Vertex coordinates normal vectors
						// Unit floats become signed bytes by scaling with 127 and truncating: 0.5
						// gives 63, and -1.0 gives -127.
						vnormals[d] = (byte)(Float.parseFloat(tokens[1]) * (float)Byte.MAX_VALUE);
						vnormals[d + 1] = (byte)(Float.parseFloat(tokens[2]) * (float)Byte.MAX_VALUE);
						vnormals[d + 2] = (byte)(Float.parseFloat(tokens[3]) * (float)Byte.MAX_VALUE);
						d += 3;
						break;
					case 5: // Winding vertex indices (uses shorts)
						indices[t]     = Short.parseShort(tokens[1]);
						indices[t + 1] = Short.parseShort(tokens[2]);
						indices[t + 2] = Short.parseShort(tokens[3]);
						t += 3;
						break;
					case 6: // Tag frame
						float locX  = Float.parseFloat(tokens[1]);
						float locY  = Float.parseFloat(tokens[2]);
						float locZ  = Float.parseFloat(tokens[3]);
						float forwardX = Float.parseFloat(tokens[4]);
						float forwardY = Float.parseFloat(tokens[5]);
						float forwardZ = Float.parseFloat(tokens[6]);
						currentTag.setPosition(locX, locY, locZ, ii);
						currentTag.setForward(forwardX, forwardY, forwardZ, ii);
						// From version 8 a tag line carries an up vector in tokens 7 to 9; older
						// lines reuse the forward vector as up.
						if (modelVersion >= 8)
						{
							currentTag.setUp(Float.parseFloat(tokens[7]), Float.parseFloat(tokens[8]), Float.parseFloat(tokens[9]), ii);
						}
						else
						{
							currentTag.setUp(forwardX, forwardY, forwardZ, ii);
						}
						ii++;
						break;
					case 7: // Tangents
						vtangents[b] = (byte)(Float.parseFloat(tokens[1]) * (float)Byte.MAX_VALUE);
						vtangents[b + 1] = (byte)(Float.parseFloat(tokens[2]) * (float)Byte.MAX_VALUE);
						vtangents[b + 2] = (byte)(Float.parseFloat(tokens[3]) * (float)Byte.MAX_VALUE);
						vtangents[b + 3] = (byte)(Float.parseFloat(tokens[4]) * (float)Byte.MAX_VALUE);
						b += 4;
						break;
					case 8: // Skin data
						index_a[k] = Byte.parseByte(tokens[1]);
						index_a[k + 1] = Byte.parseByte(tokens[2]);
						index_a[k + 2] = Byte.parseByte(tokens[3]);
						index_a[k + 3] = Byte.parseByte(tokens[4]);
						// Weights are parsed as shorts and cast to bytes, so values 128..255 fit
						// into the unsigned byte range used for the weights.
						index_b[k]     = (byte)Short.parseShort(tokens[5]);
						index_b[k + 1] = (byte)Short.parseShort(tokens[6]);
						index_b[k + 2] = (byte)Short.parseShort(tokens[7]);
						index_b[k + 3] = (byte)Short.parseShort(tokens[8]);
						k += 4;
						break;
					}
				}
			}
			
			// These checks run only when assertions are enabled. They compare the texture
			// coordinate count against the per-frame vertex and normal counts.
			assert n / 2 == i / numframes / 3;
			assert n / 2 == d / numframes / 3;
			assert n == tex_coords.length;
			
			md = new MeshData(vtemp, vnormals, vtangents, index_a, index_b, tex_coords, tempColor, indices, numframes);
			if (modelFrames.size() > 0)
			{
				md.tags = modelFrames;
			}
			
		} catch (Exception e) {
			Log.error("ERROR reading model, line " + line_no + ", " + line);
			md = null;
		}
		
		return md;
	}
	
	/**
	 * Returns -1 when frames is empty; before uploadModel() creates frames, frames is null.
	 */
	public int getLastFrameIndex()
	{
		return frames.length - 1;
	}
	
	/**
	 * Copies MeshData into GL buffers and records their ids in this mesh. Per frame it creates
	 * position, normal and optional tangent buffers. It then creates one index buffer and one
	 * texture coordinate buffer, plus skin index, skin weight and color buffers when that data
	 * exists. It needs a current GL context. Each glBufferData call copies the data, so the
	 * staging buffers can be reused or dropped afterwards.
	 */
	public synchronized void uploadModel(MeshData source, boolean needsTangents)
	{
		tags = source.tags;
		
		triangleCount = source.indices.length / 3;
		vertexCount = source.getVertexCount();
		name = (source.name != null) ? source.name : "CreatedFromData";
		// With no vertices, tags, counts and name are still updated, but frames and all buffer ids
		// keep their previous values.
		if (vertexCount == 0)
		{
			return;
		}
		
		frames = new FrameBuffers[source.frameCount];
		
		// For 100 vertices this gives 200 texture floats, 300 position components (also 300 normal
		// bytes) and 400 tangent bytes per frame.
		int num32BitFloats = vertexCount * 2; // Texture coordinates
		int num16BitFloats = vertexCount * 3; // Position, normals 
		int num16BitFloatsWithTangents = vertexCount * 4;
		// Half floats are used only when the GL reports support and useCompressedVertices()
		// agrees. Positions and texture coordinates then take 2 bytes per component instead of 4.
		boolean shortenPositions = GL20.gl.supportsHalfFloat() && useCompressedVertices();
		this.componentType = (shortenPositions) ? 36193 : GLES20.GL_FLOAT;
		
		int positionBytesPerVertex = (shortenPositions) ? 2 : 4;
		int texCoordBytesPerVertex = (shortenPositions) ? 2 : 4;
		int pointBufferSize = (num16BitFloats * positionBytesPerVertex);
		int texCoordBufferSize = (num32BitFloats * texCoordBytesPerVertex);
		
		// Element indices are 16-bit
		int elementIndicesBufferSize = (source.indices.length * 2);
		
		// Scratch array for half-float conversion
		short[] tempShortArray;
		if (shortenPositions)
		{
			// This scratch array holds 3 shorts per vertex. That is also enough for the 2 per
			// vertex of texture coordinates, which reuse it below.
			tempShortArray = new short[num16BitFloats];
		}
		else
		{
			tempShortArray = null;
		}
		
		// If tangents are needed, but not present, generate them
		if (needsTangents && source.tangents == null)
		{
			Log.info("  - No tangents in data, generating");
			// Tangents are generated into the source before the frame loop reads source.tangents.
			source.generateTangents();
		}
		
		// Holds up to two generated ids; calls that generate one id read only slot 0.
		ByteBuffer bbuf = ByteBuffer.allocateDirect(8); // Two IDs
		bbuf.order(ByteOrder.nativeOrder());
		ByteBuffer pointBuffer = ByteBuffer.allocateDirect(pointBufferSize);
		pointBuffer.order(ByteOrder.nativeOrder());
		ByteBuffer normalBuffer = ByteBuffer.allocateDirect(num16BitFloats);
		normalBuffer.order(ByteOrder.nativeOrder());
		IntBuffer ibbuf = bbuf.asIntBuffer();
		
		// The same staging buffers are refilled for every frame.
		for (int index = 0; index < source.frameCount; index++)
		{
			frames[index] = new FrameBuffers(this);
			FrameBuffers fb = frames[index];
			
			if (shortenPositions)
			{
				// Frame index times components per frame gives the slice of source.positions. For
				// example, with 100 vertices, frame 2 covers entries 600..899.
				int start = index * num16BitFloats;
				int end = start + num16BitFloats;
				for (int j = 0, k = start; k < end; j++, k++)
				{
					tempShortArray[j] = Utility.floatToHalf(source.positions[k]);
				}
				// A view put does not move pointBuffer's own position, and the position(0) below
				// makes the upload start at byte 0 either way.
				pointBuffer.asShortBuffer().put(tempShortArray, 0, num16BitFloats);
			}
			else
			{
				pointBuffer.asFloatBuffer().put(source.positions, index * num16BitFloats, num16BitFloats);
			}
			((Buffer) pointBuffer).position(0);
			
			// This relative put advances normalBuffer's position, so the rewind after it is needed
			// before the upload and before the next frame's put.
			normalBuffer.put(source.normals, index * num16BitFloats, num16BitFloats);
			((Buffer) normalBuffer).position(0);
			
			// Positions
			GL20.gl.glGenBuffers(2, ibbuf);
			// Slot 0 becomes the position buffer and slot 1 the normal buffer of this frame.
			fb.positionBufferId = ibbuf.get(0);
			GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fb.positionBufferId);
			GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, pointBufferSize, pointBuffer, GLES20.GL_STATIC_DRAW);
			// Normals
			fb.normalBufferId = ibbuf.get(1);
			GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fb.normalBufferId);
			GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, num16BitFloats, normalBuffer, GLES20.GL_STATIC_DRAW);
			
			if (needsTangents)
			{
				ByteBuffer tbuf = ByteBuffer.allocateDirect(num16BitFloatsWithTangents);
				tbuf.order(ByteOrder.nativeOrder());
				// Needs tangent data for every frame, four bytes per vertex, offset the same way
				// as the positions.
				tbuf.put(source.tangents, index * num16BitFloatsWithTangents, num16BitFloatsWithTangents);
				((Buffer) tbuf).position(0);
				
				GL20.gl.glGenBuffers(1, ibbuf);
				fb.tangentBufferId = ibbuf.get(0);
				GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, fb.tangentBufferId);
				GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, num16BitFloatsWithTangents, tbuf, GLES20.GL_STATIC_DRAW);
			}
		}
		
		// Texture coordinates are constant across frames
		ByteBuffer tbuf = Utility.newByteBuffer(texCoordBufferSize);
		// Texture coordinates are converted to half floats under the same condition as positions,
		// so both share componentType.
		if (shortenPositions)
		{
			int num16BitTexCoordFloats = source.texCoords.length;
			for (int j = 0; j < num16BitTexCoordFloats; j++)
			{
				tempShortArray[j] = Utility.floatToHalf(source.texCoords[j]);
			}
			tbuf.asShortBuffer().put(tempShortArray, 0, num16BitTexCoordFloats);
		}
		else
		{
			tbuf.asFloatBuffer().put(source.texCoords);
		}
		((Buffer) tbuf).position(0);
		
		ByteBuffer index_seq = ByteBuffer.allocateDirect(elementIndicesBufferSize);
		index_seq.order(ByteOrder.nativeOrder());
		ShortBuffer dbuf = index_seq.asShortBuffer();
		((Buffer) dbuf).clear();
		dbuf.put(source.indices);
		((Buffer) dbuf).position(0);
		// The capacity equals source.indices.length, because the buffer was sized at two bytes per
		// index.
		indexCount = dbuf.capacity();
		
		// Element indices
		GL20.gl.glGenBuffers(2, ibbuf);
		// Slot 0 becomes the index buffer and slot 1 the texture coordinate buffer.
		indexBufferId = ibbuf.get(0);
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		GL20.gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, elementIndicesBufferSize, dbuf, GLES20.GL_STATIC_DRAW);
		
		texCoordBufferId = ibbuf.get(1);
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
		GL20.gl.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordBufferSize, tbuf, GLES20.GL_STATIC_DRAW);
		
		if (source.skinIndices != null)
		{
			// Skin indices, skin weights and colors are each sized at four bytes per vertex, and
			// one copy is shared by all frames.
			ByteBuffer skin_buf = ByteBuffer.allocateDirect(num16BitFloatsWithTangents);
			skin_buf.order(ByteOrder.nativeOrder());
			((Buffer) skin_buf).clear();
			skin_buf.put(source.skinIndices);
			((Buffer) skin_buf).position(0);
			GL20.gl.glGenBuffers(1, ibbuf);
			skinIndexBufferId = ibbuf.get(0);
			GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skinIndexBufferId);
			GL20.gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, num16BitFloatsWithTangents, skin_buf, GLES20.GL_STATIC_DRAW);
		}
		
		if (source.skinWeights != null)
		{
			ByteBuffer nbuf = ByteBuffer.allocateDirect(num16BitFloatsWithTangents);
			nbuf.order(ByteOrder.nativeOrder());
			((Buffer) nbuf).clear();
			nbuf.put(source.skinWeights);
			((Buffer) nbuf).position(0);
			GL20.gl.glGenBuffers(1, ibbuf);
			skinWeightBufferId = ibbuf.get(0);
			GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, skinWeightBufferId);
			GL20.gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, num16BitFloatsWithTangents, nbuf, GLES20.GL_STATIC_DRAW);
		}
		
		if (source.colors != null)
		{
			ByteBuffer vcbuf = ByteBuffer.allocateDirect(num16BitFloatsWithTangents);
			vcbuf.order(ByteOrder.nativeOrder());
			((Buffer) vcbuf).clear();
			vcbuf.put(source.colors);
			((Buffer) vcbuf).position(0);
			GL20.gl.glGenBuffers(1, ibbuf);
			colorBufferId = ibbuf.get(0);
			GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, colorBufferId);
			GL20.gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, num16BitFloatsWithTangents, vcbuf, GLES20.GL_STATIC_DRAW);
		}
		
		// Both targets are cleared so that later buffer calls do not modify this mesh's buffers.
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Draws frame 0 with no blend frame.
	 */
	public void renderFrame(AttributeBinder binder)
	{
		renderFrame(binder, 0);
	}
	
	/**
	 * A blend frame of -1 tells bindFrameAttributes() to bind no blend attributes. The bind, draw
	 * and unbind happen under the mesh's lock, so they do not interleave with uploadModel() or
	 * releaseBuffers().
	 */
	public synchronized void renderFrame(AttributeBinder binder, int frameNumber)
	{
		bindFrameAttributes(binder, frameNumber, -1, 0);
		drawElements();
		unbindBuffers();
	}
	
	/**
	 * Binds frameNumber as the base and blendFrameNumber as the blend target, and passes amount to
	 * uniform slot 31 for the shader to mix the two.
	 */
	public synchronized void renderBlend(AttributeBinder binder, int frameNumber, int blendFrameNumber, float amount)
	{
		bindFrameAttributes(binder, frameNumber, blendFrameNumber, amount);
		drawElements();
		unbindBuffers();
	}
	
	/**
	 * Deletes the frames' ids and then the shared ids. The ids are not reset afterwards, so the
	 * mesh must be uploaded again before it is drawn.
	 */
	public synchronized void releaseBuffers()
	{
		ByteBuffer bbuf = ByteBuffer.allocateDirect(20); // Three per frame or five total
		bbuf.order(ByteOrder.nativeOrder());
		IntBuffer ibb = bbuf.asIntBuffer();
		
		if (frames != null)
		{
			for (int a = 0; a < frames.length; a++)
			{
				// Each frame's normal, position and tangent buffers are deleted first, then the
				// shared index, texture coordinate, skin and color buffers. The buffer is reused
				// with absolute puts; GL ignores the id 0 of a buffer never made.
				ibb.put(0, frames[a].normalBufferId);
				ibb.put(1, frames[a].positionBufferId);
				ibb.put(2, frames[a].tangentBufferId);
				((Buffer) ibb).position(0);
				GL20.gl.glDeleteBuffers(3, ibb);
			}
		}
		
		ibb.put(0, indexBufferId);
		ibb.put(1, texCoordBufferId);
		ibb.put(2, skinIndexBufferId);
		ibb.put(3, skinWeightBufferId);
		ibb.put(4, colorBufferId);
		((Buffer) ibb).position(0);
		GL20.gl.glDeleteBuffers(5, ibb);
	}
	
	/**
	 * Binds the attributes for one frame and leaves the index buffer bound, ready for
	 * drawElements(). Callers must call unbindBuffers() afterwards.
	 */
	public void bindFrameAttributes(AttributeBinder binder, int frameNumber, int blendFrameNumber, float amount)
	{
		// An out-of-range frame is logged and replaced by frame 0 instead of failing.
		if (frameNumber >= frames.length || frameNumber < 0)
		{
			Log.error("ERROR: Mesh.renderFrame (" + name + ") given a frameNum outside of frames.length: " + frameNumber);
			frameNumber = 0;
		}
		// Only the upper bound is checked here, because -1 is the value for no blend.
		if (blendFrameNumber >= frames.length)
		{
			Log.error("ERROR: Mesh.renderFrame (" + name + ") given a blendFrame outside of frames.length: " + blendFrameNumber);
			blendFrameNumber = 0;
		}
		
		FrameBuffers b = frames[frameNumber];
		binder.bindAttribute(0, b.positionBufferId, componentType, false);		// Vertices
		binder.bindAttribute(1, b.normalBufferId, GLES20.GL_BYTE, true);	// Normals
		binder.bindAttribute(4, texCoordBufferId, componentType, false);	// Texture coordinates
		
		// An id of 0 means no skin indices were uploaded, so the attribute is left unbound.
		if (skinIndexBufferId > 0)
		{
			binder.bindAttribute(2, skinIndexBufferId, GLES20.GL_UNSIGNED_BYTE, true);
		}
		
		// Optional attributes
		if (b.tangentBufferId > 0)
		{
			binder.bindAttribute(3, b.tangentBufferId, GLES20.GL_BYTE, true);	// Normalized: 8 bits (bytes), mapped to floats
		}
		
		// Blend frame for morph animation
		if (blendFrameNumber != -1 && binder.hasAttribute(6))
		{
			// Bound only when the binder reports attribute 6; otherwise no blend attributes or
			// amount are set.
			FrameBuffers src_vals = frames[blendFrameNumber];
			binder.bindAttribute(6, src_vals.positionBufferId, componentType, false);
			binder.bindAttribute(7, src_vals.normalBufferId, GLES20.GL_BYTE, true);
			if (src_vals.tangentBufferId > 0)
			{
				binder.bindAttribute(8, src_vals.tangentBufferId, GLES20.GL_BYTE, true);
			}
			binder.setUniform(31, amount);
		}
		
		// drawElements() reads indices from whichever element buffer is bound, so this must be the
		// last bind.
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
	}
	
	/**
	 * Draws indexCount 16-bit indices as triangles, starting at offset 0 of the bound element
	 * buffer.
	 */
	public void drawElements()
	{
		GL20.gl.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
	}
	
	/**
	 * Automatically called in synchronized render methods.
	 */
	public void unbindBuffers()
	{
		GL20.gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GL20.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	/**
	 * Overriding this to return false keeps positions and texture coordinates as 32-bit floats
	 * even where half floats are supported.
	 */
	protected boolean useCompressedVertices()
	{
		return true;
	}
	
}
