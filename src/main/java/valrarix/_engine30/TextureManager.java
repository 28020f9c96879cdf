package valrarix._engine30;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Loads textures from the assets' textures folder, once each.
 */
public class TextureManager {
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	
	/**
	 * Uploads textures/NAME.png unless it is loaded already.
	 * @param mipmap builds mipmaps and filters through them.
	 * @param clamp clamps coordinates to the edge instead of repeating the image.
	 * @throws IllegalStateException when the image is missing or cannot be read.
	 */
	public int load(String name, boolean mipmap, boolean clamp) {
		Integer known = textures.get(name);
		if(known != null) return known;
		Bitmap bitmap;
		try {
			byte[] data = Utility.readAsset("textures/" + name + ".png");
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch(IOException e) {
			bitmap = null;
		}
		if(bitmap == null) throw new IllegalStateException("Cannot load texture " + name);
		if(bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		// ARGB_8888 lies in memory as RGBA bytes, the layout GL_RGBA takes.
		ByteBuffer pixels = Utility.newByteBuffer(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		IntBuffer ids = Utility.newByteBuffer(4).asIntBuffer();
		GLES20.glGenTextures(1, ids);
		int id = ids.get(0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(),
				bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		if(mipmap) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		bitmap.recycle();
		textures.put(name, id);
		return id;
	}
	
	/**
	 * Binds the texture to the active unit, loading it on first use (no mipmaps, repeating).
	 */
	public void bind(String name) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, load(name, false, false));
	}
}
