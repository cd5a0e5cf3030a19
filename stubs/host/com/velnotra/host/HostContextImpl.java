// Stand-in for the device's service manager under Robolectric: creates the app's services when they are
// started or bound (BIND_AUTO_CREATE), delivers onStartCommand and hands their binders to bindService.
package com.velnotra.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    private static final Map<ComponentName, Service> SERVICES = new LinkedHashMap<>();

    /** Ends the services of an earlier run; the device calls it, as Robolectric does not reset this shadow. */
    @Resetter
    public static void reset() {
        SERVICES.values().forEach(Service::onDestroy);
        SERVICES.clear();
    }

    /** The running service of that class, or null. */
    public static <T extends Service> T service(Class<T> type) {
        for (Service service : SERVICES.values()) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        Service service = ensureCreated(intent);
        if (service != null) {
            new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, 1));
        }
        return name;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        ensureCreated(intent);
        return super.bindService(intent, conn, flags);
    }

    private static Service ensureCreated(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        Service service = SERVICES.get(component);
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(component, service);
            IBinder binder = service.onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        }
        return service;
    }
}
