// Stand-in for the device's window system under Robolectric: a SurfaceView gets its surface once it is attached to a
// window, and shows the last picture drawn on that surface.
package com.velnotra.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** The holder hands out the surface from the view's attachment on and tells its callbacks when it is created. */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    private static final Map<Surface, Bitmap> PICTURES = Collections.synchronizedMap(new WeakHashMap<>());

    private final Holder holder = new Holder();

    /** A producer (a decoder) draws a picture on the surface. */
    static void draw(Surface surface, Bitmap picture) {
        PICTURES.put(surface, picture);
    }

    /** The window system composes the surface's last picture into the view's place. */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        Bitmap picture = holder.surface == null ? null : PICTURES.get(holder.surface);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, realView.getWidth(), realView.getHeight()), null);
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Only surfaceCreated is called here, and the surface outlives detachment. On a device,
        // surfaceChanged follows surfaceCreated, and detaching calls surfaceDestroyed.
        if (holder.surface == null) {
            holder.surface = new Surface(new SurfaceTexture(0));
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
    }

    private static class Holder extends FakeSurfaceHolder {
        private Surface surface;

        /** Before its creation the surface is there but not valid, as on a device. */
        @Override
        public Surface getSurface() {
            if (surface != null) {
                return surface;
            }
            Surface notCreated = new Surface(new SurfaceTexture(0));
            notCreated.release();
            return notCreated;
        }
    }
}
