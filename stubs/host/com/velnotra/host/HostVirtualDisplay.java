// Stand-in for the device's screen capture under Robolectric: a virtual display that has a surface gets the screen,
// scaled to the display's size, drawn into it whenever the encoder behind that surface is due for a frame.
package com.velnotra.host;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(VirtualDisplay.class)
public class HostVirtualDisplay {
    private static final List<HostVirtualDisplay> LIVE = new CopyOnWriteArrayList<>();

    @RealObject
    private VirtualDisplay virtualDisplay;

    private int width;

    private int height;

    /** Forgets the displays of an earlier app. */
    static void reset() {
        LIVE.clear();
    }

    @Implementation
    protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token, Surface surface) {
        Shadow.invokeConstructor(VirtualDisplay.class, virtualDisplay, ClassParameter.from(DisplayManagerGlobal.class, global),
                ClassParameter.from(Display.class, display), ClassParameter.from(IVirtualDisplayCallback.class, token),
                ClassParameter.from(Surface.class, surface));
        Point size = new Point();
        display.getRealSize(size);
        width = size.x;
        height = size.y;
        LIVE.add(this);
    }

    @Implementation
    protected void resize(int width, int height, int densityDpi) {
        reflector(VirtualDisplayReflector.class, virtualDisplay).resize(width, height, densityDpi);
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void release() {
        reflector(VirtualDisplayReflector.class, virtualDisplay).release();
        LIVE.remove(this);
    }

    /** Draws the screen into each display whose surface feeds an encoder that is due for a frame. */
    static void capture(Supplier<Bitmap> screen) {
        Bitmap picture = null;
        // Frames reach a display's surface only when capture runs, and only if that surface feeds
        // a HostMediaCodec encoder. On a device, any consumer of the surface gets them.
        for (HostVirtualDisplay display : LIVE) {
            HostMediaCodec encoder = HostMediaCodec.encoderOf(display.virtualDisplay.getSurface());
            if (encoder != null && encoder.frameDue()) {
                picture = picture == null ? screen.get() : picture;
                encoder.encode(Bitmap.createScaledBitmap(picture, display.width, display.height, true));
            }
        }
    }

    @ForType(VirtualDisplay.class)
    interface VirtualDisplayReflector {
        @Direct
        void resize(int width, int height, int densityDpi);

        @Direct
        void release();
    }
}
