/*
 * Copies a GLSurfaceView's pixels into an ordinary canvas draw. When the target surface has a
 * size, onDraw queues a pixel read on that surface's GL thread. It then blocks until the queued
 * work answers through a ScreenshotCallback, which either draws the bitmap or logs an error. Both
 * answers set captureDone under lock and notify the waiting draw. The surface must be supplied by
 * the two-argument constructor or by setGlSurface before the first draw, because onDraw
 * dereferences it directly.
 */
package com.lanviza.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.utils.GlUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GLScreenshotView extends GLSurfaceView {

    private GLSurfaceView glSurface;
    private final Object lock = new Object();
    /**
     * Guarded by lock. It is false while a read is outstanding, and either callback sets it true
     * so the waiting draw can return.
     */
    private boolean captureDone;

    public GLScreenshotView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (glSurface.getWidth() > 0 && glSurface.getHeight() > 0) {
            // Reset before queueing, so a true value left by the previous draw cannot end this
            // wait early.
            synchronized(lock) {
                captureDone = false;
            }

            captureGlSurface(glSurface, new ScreenshotCallback() {
                @Override
                public void onBitmap(final Bitmap bitmap) {
                    // Runs on the GL thread and draws onto the canvas whose draw is blocked
                    // waiting. The identity Matrix places the bitmap unscaled at (0,0).
                    canvas.drawBitmap(bitmap, new Matrix(), new Paint());
                    synchronized(lock) {
                        captureDone = true;
                        lock.notify();
                    }
                }

                @Override
                public void onError(String cause) {
                    Log.d(Constants.TAG, cause);
                    synchronized(lock) {
                        captureDone = true;
                        lock.notify();
                    }
                }
            });

            synchronized(lock) {
                // the callback may already have run before we start waiting
                while (!captureDone) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignore) {
                        // An interrupt ends the wait even though the capture has not reported
                        // back.
                        break;
                    }
                }
            }
        }
    }

    public void setGlSurface(GLSurfaceView glSurface) {
        this.glSurface = glSurface;
    }

    public GLScreenshotView(Context context, GLSurfaceView glSurface) {
        super(context);
        this.glSurface = glSurface;
    }

    private void captureGlSurface(final GLSurfaceView surface, final ScreenshotCallback callback) {
        try {
            surface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Runs on the surface's GL thread, where its EGL context is current, so the
                    // GL10 taken here belongs to that surface.
                    GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
                    Bitmap bitmap = GlUtils.createBitmapFromGLSurface(0, 0, surface.getWidth(), surface.getHeight(), gl);
                    if (null == bitmap) {
                        callback.onError("createBitmapFromGLSurface returned null");
                    } else {
                        callback.onBitmap(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while queueing, including OutOfMemoryError, still go through onError, so
            // onDraw stops waiting.
            callback.onError("drawGLSurfaceViewOnTheCanvas Exception, " + e.getMessage());
        } catch (OutOfMemoryError e) {
            callback.onError("drawGLSurfaceViewOnTheCanvas OutOfMemoryError, " + e.getMessage());
        }
    }


    /**
     * The wait in onDraw ends only when one of these two methods runs.
     */
    public interface ScreenshotCallback {
        void onBitmap(Bitmap bitmap);
        void onError(String raw);
    }

}
