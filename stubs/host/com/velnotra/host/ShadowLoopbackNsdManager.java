// Stands in for the device's NSD (DNS-SD) service: app instances on this machine register, find and resolve each other through a shared folder.
package com.velnotra.host;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Each registered service is a file in the registry folder (setting {@code sshare.nsd.dir}, by
 * default {@code <java.io.tmpdir>/sshare-nsd}) holding its name, type, host 127.0.0.1, port, TXT
 * attributes and the id of the process that registered it; discovery polls the folder. Callbacks
 * come on one background thread, as on a device. A name already taken gets " (2)", " (3)"... as
 * real NSD renames it.
 */
@Implements(NsdManager.class)
public class ShadowLoopbackNsdManager extends ShadowNsdManager {

    private static final File REGISTRY = new File(System.getProperty("sshare.nsd.dir",
            new File(System.getProperty("java.io.tmpdir"), "sshare-nsd").getPath()));

    private static final long POLL_MS = 300;

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "nsd-registry");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<NsdManager.RegistrationListener, Registration> registrations = new ConcurrentHashMap<>();

    private static final Map<NsdManager.DiscoveryListener, Discovery> discoveries = new ConcurrentHashMap<>();

    private static class Registration {
        File file;
        NsdServiceInfo info;
    }

    private static class Discovery {
        final String serviceType;
        final Map<String, NsdServiceInfo> found = new HashMap<>();
        ScheduledFuture<?> poll;

        Discovery(String serviceType) {
            this.serviceType = serviceType;
        }
    }

    /**
     * protocolType is never read here, and the service name, type and port are not checked.
     * Android's NsdManager throws IllegalArgumentException for any protocol other than
     * PROTOCOL_DNS_SD, for an empty service name or type, and for a port of zero or less.
     */
    @Implementation
    protected void registerService(NsdServiceInfo serviceInfo, int protocolType, NsdManager.RegistrationListener listener) {
        Registration registration = new Registration();
        if (registrations.putIfAbsent(listener, registration) != null) {
            throw new IllegalArgumentException("listener already in use");
        }
        EXECUTOR.execute(() -> {
            if (registrations.get(listener) != registration) {
                return; // unregistered before it got here
            }
            try {
                REGISTRY.mkdirs();
                Properties properties = new Properties();
                properties.setProperty("type", serviceInfo.getServiceType());
                properties.setProperty("host", "127.0.0.1");
                properties.setProperty("port", String.valueOf(serviceInfo.getPort()));
                properties.setProperty("pid", String.valueOf(ProcessHandle.current().pid()));
                serviceInfo.getAttributes().forEach((key, value) ->
                        properties.setProperty("txt." + key, value == null ? "" : new String(value, StandardCharsets.UTF_8)));
                String name = serviceInfo.getServiceName();
                File file;
                for (int n = 2; (file = claim(name, properties)) == null; n++) {
                    name = serviceInfo.getServiceName() + " (" + n + ")";
                }
                file.deleteOnExit();
                registration.file = file;
                registration.info = toServiceInfo(properties);
                listener.onServiceRegistered(registration.info);
            } catch (IOException e) {
                registrations.remove(listener);
                listener.onRegistrationFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        });
    }

    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        EXECUTOR.execute(() -> {
            if (registration.file != null) {
                registration.file.delete();
                listener.onServiceUnregistered(registration.info);
            }
        });
    }

    /**
     * protocolType is ignored and an empty serviceType is not rejected here. Android's NsdManager
     * throws IllegalArgumentException for either.
     */
    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        Discovery discovery = new Discovery(serviceType);
        if (discoveries.putIfAbsent(listener, discovery) != null) {
            throw new IllegalArgumentException("listener already in use");
        }
        EXECUTOR.execute(() -> listener.onDiscoveryStarted(serviceType));
        discovery.poll = EXECUTOR.scheduleWithFixedDelay(() -> poll(discovery, listener), 0, POLL_MS, TimeUnit.MILLISECONDS);
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        Discovery discovery = discoveries.remove(listener);
        if (discovery == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        discovery.poll.cancel(false);
        EXECUTOR.execute(() -> listener.onDiscoveryStopped(discovery.serviceType));
    }

    /**
     * No listener is recorded here, so the same listener may be passed again while an earlier
     * resolve is still pending, and an empty name or type is not rejected. On a device, Android's
     * NsdManager throws IllegalArgumentException in both cases.
     */
    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        EXECUTOR.execute(() -> {
            Properties properties = read(fileOf(serviceInfo.getServiceName(), serviceInfo.getServiceType()));
            if (properties == null) {
                listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
                return;
            }
            NsdServiceInfo resolved = toServiceInfo(properties);
            try {
                resolved.setHost(InetAddress.getByName(properties.getProperty("host")));
            } catch (IOException e) {
                listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
                return;
            }
            properties.stringPropertyNames().stream().filter(key -> key.startsWith("txt."))
                    .forEach(key -> resolved.setAttribute(key.substring(4), properties.getProperty(key)));
            listener.onServiceResolved(resolved);
        });
    }

    /**
     * Ends this process's registrations and discoveries between tests.
     */
    @Resetter
    public static void reset() {
        ShadowNsdManager.reset();
        registrations.values().forEach(registration -> EXECUTOR.execute(() -> {
            if (registration.file != null) {
                registration.file.delete();
            }
        }));
        registrations.clear();
        discoveries.values().forEach(discovery -> discovery.poll.cancel(false));
        discoveries.clear();
    }

    private static void poll(Discovery discovery, NsdManager.DiscoveryListener listener) {
        Map<String, NsdServiceInfo> present = new HashMap<>();
        File[] files = REGISTRY.listFiles();
        if (files != null) {
            for (File file : files) {
                Properties properties = file.getName().startsWith(".") ? null : read(file);
                if (properties != null && baseType(properties.getProperty("type")).equals(baseType(discovery.serviceType))) {
                    present.put(file.getName(), toServiceInfo(properties));
                }
            }
        }
        present.forEach((key, info) -> {
            if (discovery.found.putIfAbsent(key, info) == null) {
                listener.onServiceFound(info);
            }
        });
        discovery.found.keySet().removeIf(key -> {
            if (present.containsKey(key)) {
                return false;
            }
            listener.onServiceLost(discovery.found.get(key));
            return true;
        });
    }

    /**
     * Writes the entry under a name not yet taken (or taken by a process that has ended) in one
     * step, so no other process sees it half written; null when the name is taken.
     */
    private static File claim(String name, Properties properties) throws IOException {
        properties.setProperty("name", name);
        File file = fileOf(name, properties.getProperty("type"));
        File temp = File.createTempFile(".entry", null, REGISTRY);
        try {
            try (OutputStream out = new FileOutputStream(temp)) {
                properties.store(out, null);
            }
            for (int attempt = 0; attempt < 2; attempt++) {
                try {
                    Files.createLink(file.toPath(), temp.toPath());
                    return file;
                } catch (FileAlreadyExistsException e) {
                    if (read(file) != null || !file.delete()) {
                        return null;
                    }
                }
            }
            return null;
        } finally {
            temp.delete();
        }
    }

    /**
     * A complete entry of a running process, or null.
     */
    private static Properties read(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        String pid = properties.getProperty("pid");
        if (pid == null) {
            return null;
        }
        boolean alive = ProcessHandle.of(Long.parseLong(pid)).map(ProcessHandle::isAlive).orElse(false);
        return alive ? properties : null;
    }

    private static NsdServiceInfo toServiceInfo(Properties properties) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(properties.getProperty("name"));
        info.setServiceType(properties.getProperty("type"));
        info.setPort(Integer.parseInt(properties.getProperty("port")));
        return info;
    }

    private static File fileOf(String name, String type) {
        return new File(REGISTRY, URLEncoder.encode(name + "." + baseType(type), StandardCharsets.UTF_8));
    }

    private static String baseType(String type) {
        return type.endsWith(".") ? type.substring(0, type.length() - 1) : type;
    }
}
