// Stands in for the native media core's factory (SShareCoreFactoryImpl, which needs libsshare): chosen with SShareCoreFactory.setFactoryClassName.
package com.velnotra.host;

import com.velnotra.sshare.core.SShareCore;
import com.velnotra.sshare.core.SShareCoreFactory;
import com.velnotra.sshare.core.SShareCoreListener;

/**
 * Makes {@link YshSShareCore}s; the Java core needs none of the native set-up arguments, as the
 * peer is given to android_sslib_connect.
 */
public class YshSShareCoreFactory extends SShareCoreFactory {

    @Override
    public SShareCore createSShareCore(SShareCoreListener eventlistener, int quality_level) {
        return new YshSShareCore(eventlistener);
    }

    @Override
    public SShareCore createSShareCore(SShareCoreListener eventlistener, String peer_ip, Object videoWindow, String local_ip, int quality_level) {
        return new YshSShareCore(eventlistener);
    }
}
