package com.lanviza.utils;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL helpers. Must run on the GL thread of the surface being read.
 */
public final class GlUtils {

    private GlUtils() {
    }

    /**
     * Reads the w x h pixels at (x, y) of the current GL frame buffer into a bitmap. GL rows run
     * bottom-up and pixels are RGBA, so rows are flipped and red and blue swapped. Returns null
     * on failure.
     */
    public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl) {
        try {
            int[] bitmapBuffer = new int[w * h];
            int[] bitmapSource = new int[w * h];
            IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
            intBuffer.position(0);

            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

            for (int i = 0; i < h; i++) {
                int sourceRow = i * w;
                int targetRow = (h - i - 1) * w;
                for (int j = 0; j < w; j++) {
                    int texturePixel = bitmapBuffer[sourceRow + j];
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    bitmapSource[targetRow + j] = (texturePixel & 0xff00ff00) | red | blue;
                }
            }
            return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
        } catch (RuntimeException | OutOfMemoryError e) {
            // GLException when reading fails, IllegalArgumentException for an empty size.
            return null;
        }
    }
}
