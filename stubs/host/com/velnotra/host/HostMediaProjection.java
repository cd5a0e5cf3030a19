// Stand-in for the device's screen-capture service: the consent page's answer carries a projection token, and the
// projection opened with it tells the app's callbacks when it stops.
package com.velnotra.host;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;

import java.lang.reflect.Proxy;

/** The screen (virtual displays) is drawn by {@link HostVirtualDisplay}; this is the grant to capture it. */
public final class HostMediaProjection {

    private HostMediaProjection() {
    }

    /** The result data of the screen-capture consent: a token that MediaProjectionManager turns into a projection. */
    public static Intent consent() {
        Binder token = new Binder();
        IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "start":
                            callback[0] = (IMediaProjectionCallback) args[0];
                            return null;
                        case "stop":
                            if (callback[0] != null) {
                                callback[0].onStop();
                            }
                            return null;
                        default:
                            // The projection is valid and may capture; it keeps no task or cookie.
                            return method.getReturnType() == boolean.class ? Boolean.TRUE
                                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }
}
