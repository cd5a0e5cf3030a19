/*
 * Advertises this device over Android NSD (DNS-SD) under the type "_sshare._tcp.", with TXT
 * attributes for the device name, version codes, an ssl flag and the TCP port, and browses for
 * other devices of the same type. registerService is the entry point: discovery starts only from
 * onServiceRegistered, after the framework confirms the registration. Each service found is
 * resolved, and if its name differs from the name this device was registered under, its host
 * address and port go to DeviceSearchListener. registerNsdServiceInfo is shared state, written by
 * the registration callback and read by resolve callbacks. logoutNsd undoes both registration and
 * discovery.
 */
package com.velnotra.sshare.service;

import android.content.ContentResolver;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velnotra.sshare.application.GeneralMethod;

import java.net.InetAddress;

public class NsdService {
    public static final String NSD_SERVER_NAME = "_sshare";
    public static final String NSD_TRANSPORTLAYER = "_tcp";

    /**
     * Built from the two parts above, giving "_sshare" + "." + "_tcp" + "." = "_sshare._tcp.",
     * used both to register and to discover.
     */
    public static final String NSD_SERVER_TYPE = NSD_SERVER_NAME + "." + NSD_TRANSPORTLAYER + ".";
    public static final String DEVICE_NAME = "deviceName";
    public static final String MIN_VERSION_CODE = "minVersionCode";
    public static final String VERSION_CODE = "versionCode";
    public static final String SSL = "ssl";
    /**
     * tcpPort:TCP端口
     */
    public static final String TCP_PORT = "tcpPort";
    private static final String TAG = "NsdService";
    private final NsdManager nsdManager;
    private final NsdServiceInfo nsdServiceInfo;
    private final SshareRegistrationListener sshareRegistrationListener;
    private final SshareDiscoveryListener sshareDiscoveryListener;
    private final DeviceSearchListener deviceSearchListener;
    /**
     * Holds the service info the framework reports after registration, whose name can differ from
     * the requested one; resolve callbacks compare against its name to skip this device's own
     * advertisement.
     */
    private NsdServiceInfo registerNsdServiceInfo;

    public NsdService(Context context, ContentResolver contentResolver, int port, DeviceSearchListener deviceSearchListener) {
        this.deviceSearchListener = deviceSearchListener;
        // Both version attributes are fixed at "1".
        this.nsdServiceInfo = createServiceInfo(contentResolver, port, "1", "1");
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

        this.sshareRegistrationListener = new SshareRegistrationListener();
        this.sshareDiscoveryListener = new SshareDiscoveryListener();
    }

    /**
     * 注册服务
     */
    public void registerService() {
        try {
            // Registration completes asynchronously through sshareRegistrationListener. Any
            // exception is swallowed, for example NsdManager's IllegalArgumentException when the
            // same listener is registered a second time.
            this.nsdManager.registerService(this.nsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, this.sshareRegistrationListener);
        } catch (Exception e) {

        }

    }

    /**
     * 发现远程服务
     */
    private void discoverService() {
        try {
            // Private and called only from onServiceRegistered, so browsing never begins unless
            // registration succeeded.
            nsdManager.discoverServices(NSD_SERVER_TYPE, NsdManager.PROTOCOL_DNS_SD, sshareDiscoveryListener);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 退出服务
     * 在结束APP的时候切记要 注销 以及 停止服务发现。
     */
    public void logoutNsd() {
        Log.i(TAG, "");
        try {
            // Each call has its own try so a failed unregister still lets discovery stop;
            // NsdManager throws IllegalArgumentException for a listener it is not currently using,
            // such as when registration never completed.
            this.nsdManager.unregisterService(this.sshareRegistrationListener);
        } catch (Exception e) {
        }

        try {
            this.nsdManager.stopServiceDiscovery(this.sshareDiscoveryListener);
        } catch (Exception e) {
        }

    }


    /**
     * @param tcpPort         tcp端口
     * @param minVersionCode  最小版本号
     * @param versionCode 当前版本号
     * @return
     */
    private NsdServiceInfo createServiceInfo(ContentResolver contentResolver, int tcpPort, String minVersionCode, String versionCode) {
        String deviceName = GeneralMethod.getDeviceName(contentResolver);
        String deviceId = GeneralMethod.getDeviceId(contentResolver);
        NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
        // The name is the prefix plus the device id, so each device advertises a distinct name
        // beginning with "_sshare".
        nsdServiceInfo.setServiceName(NSD_SERVER_NAME + deviceId);
        nsdServiceInfo.setServiceType(NSD_SERVER_TYPE);
        nsdServiceInfo.setPort(tcpPort);

        nsdServiceInfo.setAttribute(DEVICE_NAME, deviceName);
        nsdServiceInfo.setAttribute(MIN_VERSION_CODE, minVersionCode);
        nsdServiceInfo.setAttribute(VERSION_CODE, versionCode);
        nsdServiceInfo.setAttribute(SSL, "0");
        // The port is written both as the SRV port and as text, e.g. 8888 becomes the attribute
        // value "8888".
        nsdServiceInfo.setAttribute(TCP_PORT, String.valueOf(tcpPort));
        return nsdServiceInfo;
    }

    /**
     * 注册监听器
     */
    private class SshareRegistrationListener implements NsdManager.RegistrationListener {
        @Override
        public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
            Log.i(TAG, "");
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
            Log.e(TAG, "" + errorCode);
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
            // Stored before discovery starts so every later resolve result can be compared against
            // this device's confirmed name.
            registerNsdServiceInfo = nsdServiceInfo;
            Log.i(TAG, "服务名称已经更改:" + nsdServiceInfo.getServiceName());
            discoverService();
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
            Log.i(TAG, "取消注册成功");
        }
    }

    /**
     * 发现监听器
     */
    private class SshareDiscoveryListener implements NsdManager.DiscoveryListener {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Log.i(TAG, "启动发现失败:" + serviceType + "" + errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Log.i(TAG, "停止发现失败:" + serviceType + "" + errorCode);
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            Log.i(TAG, "发现服务已经启动:" + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            Log.i(TAG, "发现服务已经停止:" + serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
            // A new ResolveListener is created for each found service, as NsdManager does not
            // accept a listener that is already in use.
            nsdManager.resolveService(nsdServiceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
                    Log.i(TAG, "nsdServiceInfo:" + errorCode);
                    // 同一时间只能解析一个服务，正在解析其他服务时稍后再解析
                    if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                        // Retries by calling onServiceFound again with the same info after 500 ms
                        // on the main looper; this repeats as long as the error stays
                        // FAILURE_ALREADY_ACTIVE, while any other error code drops the service.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> onServiceFound(nsdServiceInfo), 500);
                    }
                }

                @Override
                public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
                    if (nsdServiceInfo.getHost() != null) {
                        // Filters out this device's own advertisement, which discovery also
                        // reports.
                        if (!nsdServiceInfo.getServiceName().equals(registerNsdServiceInfo.getServiceName())) {
                            Log.i(TAG, "发现远程服务");
                            InetAddress host = nsdServiceInfo.getHost();
                            int port = nsdServiceInfo.getPort();
                            // Passes the textual IP address and the SRV port, not the tcpPort
                            // attribute.
                            deviceSearchListener.onDeviceConnect(host.getHostAddress(), port);
                        }
                    }

                }
            });
        }

        /**
         * Services that disappear are not reported to DeviceSearchListener.
         */
        @Override
        public void onServiceLost(NsdServiceInfo nsdServiceInfo) {

        }
    }


    /**
     * Callback receiving the IP text and port of each resolved peer other than this device.
     */
    public interface DeviceSearchListener {
        
        /**
         * 设备连接
         *
         * @param ip
         * @param port
         */
        void onDeviceConnect(String ip, int port);
    }
}
