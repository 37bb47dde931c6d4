// Stand-in for the display's surfaces: a Robolectric shadow of android.view.SurfaceView whose holder
// has a Surface and a canvas backed by a bitmap of the view's size, so that what the app draws on a
// surface (the camera preview, the stamp overlay) can be seen. Robolectric's own holder has neither.
package com.zenvifen.snaptime.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class StandInSurface extends ShadowSurfaceView {
    @RealObject
    SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The window system makes the surface once the view is laid out, and tells the holder's callbacks. */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only size changes reach the callbacks, and surfaceDestroyed is never sent, unlike a
            // real SurfaceView.
            if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return;
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                if (oldRight == oldLeft) callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, right - left, bottom - top);
            }
        });
    }

    /** What was last posted to the surface, or null. */
    public Bitmap getFrame() {
        return holder.frame;
    }

    class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface = new Surface();
        Bitmap frame;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // A real holder gives null while no valid surface exists; this always yields a canvas
            // that draws straight into frame, before any unlockCanvasAndPost.
            int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }
    }
}
