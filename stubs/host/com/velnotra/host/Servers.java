// Stand-in for the network this device sits in: starts the server stand-ins on loopback and points the app's
// settings at them, and selects the native media core's stand-in.
package com.velnotra.host;

import com.garrario.usercenter.server.UserCenterServer;
import com.velnotra.sshare.core.SShareCoreFactory;

import java.io.IOException;

public final class Servers {
    private Servers() {
    }

    /** Idempotent; must run before the app first reads its server addresses. */
    public static void start() throws IOException {
        System.setProperty("usercenter.url", UserCenterServer.shared().url());
        System.setProperty("versionchecklib.baseUrl", UpdateServer.shared().url());
        SShareCoreFactory.setFactoryClassName(YshSShareCoreFactory.class.getName());
    }
}
