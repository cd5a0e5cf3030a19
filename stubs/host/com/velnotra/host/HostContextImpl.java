// Stand-in for the device's service manager under Robolectric: creates the app's services when they are
// started or bound (BIND_AUTO_CREATE), delivers onStartCommand, hands their binders to bindService and connects the
// accessibility services the user turns on.
package com.velnotra.host;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    private static final Map<ComponentName, Service> SERVICES = new LinkedHashMap<>();

    /** Destroys the services of an earlier app (Robolectric does not call the resetters of configured shadows). */
    @Resetter
    public static void reset() {
        for (Service service : SERVICES.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
                // the earlier app is gone already
            }
        }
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

    /** Turns the app's accessibility services on, as the user does in the accessibility settings. */
    public static void enableAccessibilityServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                ComponentName component = new ComponentName(app, info.name);
                if (Manifest.permission.BIND_ACCESSIBILITY_SERVICE.equals(info.permission) && !SERVICES.containsKey(component)) {
                    Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
                    SERVICES.put(component, service);
                    Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
                    connected.setAccessible(true);
                    connected.invoke(service);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        Service service = ensureCreated(intent);
        if (service != null) {
            // Every start delivers startId 1 and flags 0, whereas Android gives each start of a
            // running service a new, increasing startId.
            new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, 1));
        }
        return name;
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        // No startForeground call is required afterwards, unlike Android, which stops an app whose
        // foreground service does not call it in time.
        return startService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        // Creates the service whatever the flags are, so it gets created even without
        // BIND_AUTO_CREATE; Android creates a service on bind only when that flag is set.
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
