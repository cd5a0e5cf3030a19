// Stand-in for the device's window system under Robolectric: a SurfaceView gets its surface once it is attached to a window.
package com.velnotra.host;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The holder hands out the surface from the view's attachment on and tells its callbacks when it is created. */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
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
