/*
 * Turns a scanned device code into a connected device. connect parses and checks the code, then
 * start checks whether the device is already connected. If not, start registers on EventBus and
 * opens a connection to every listed address at once. The attempt ends in one of two ways: a
 * DeviceFindStatus event or an address failure finds the device in the service's connected list,
 * or every address has failed. Being registered on EventBus is the "still waiting" state, and all
 * of this state is touched only on the main thread.
 */
package com.velnotra.sshare.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.LocalAddressData;
import com.velnotra.sshare.data.type.DeviceFindStatus;
import com.velnotra.sshare.service.BusinessService;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * 扫码连接：解析二维码中的 LocalAddressData，设备已连接时直接交给调用方；否则逐个地址发起连接，
 * 等对方设备信息到达后在主线程交给调用方，所有地址都连不上时才提示不在同一局域网
 */
public class QrCodeConnect {

    private static final String TAG = "QrCodeConnect";
    private final Context context;
    private final BusinessService.BusinessServiceBind businessServiceBind;
    private final LocalAddressData scanned;
    private final Consumer<DeviceInfo> onConnected;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Count of addresses given up on so far; when it reaches the size of the address list, the
     * attempt fails.
     */
    private int failedAddresses;

    private QrCodeConnect(Context context, BusinessService.BusinessServiceBind businessServiceBind, LocalAddressData scanned, Consumer<DeviceInfo> onConnected) {
        this.context = context;
        this.businessServiceBind = businessServiceBind;
        this.scanned = scanned;
        this.onConnected = onConnected;
    }

    /**
     * @return false when nothing is attempted: the content is blank (ignored) or not a device code (reported)
     */
    public static boolean connect(Context context, BusinessService.BusinessServiceBind businessServiceBind, String content, Consumer<DeviceInfo> onConnected) {
        if (StringUtils.isBlank(content)) {
            return false;
        }
        LocalAddressData scanned = null;
        try {
            // A parse failure leaves scanned null and falls through to the unrecognised-code
            // toast.
            scanned = App.getInstance().getObjectMapper().readValue(content, LocalAddressData.class);
        } catch (JsonProcessingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        if (scanned == null || scanned.getDeviceId() == null || scanned.getPort() == null
                || scanned.getAddressList() == null || scanned.getAddressList().isEmpty()) {
            Toast.makeText(context, "无法识别的二维码", Toast.LENGTH_SHORT).show();
            return false;
        }
        new QrCodeConnect(context, businessServiceBind, scanned, onConnected).start();
        return true;
    }

    private void start() {
        // If the device is already connected, onConnected runs synchronously inside connect and no
        // connection is opened.
        if (connected()) {
            return;
        }
        // Registering before any connection opens means no DeviceFindStatus posted during
        // connecting is missed.
        EventBus.getDefault().register(this);
        for (String address : scanned.getAddressList()) {
            // The listener runs on a Netty thread, so it only posts back to the main handler.
            businessServiceBind.addDeviceConnect(address, scanned.getPort(), future -> {
                // 连不上，或连上后未交换设备信息就断开，都算这个地址失败
                if (future.isSuccess()) {
                    future.channel().closeFuture().addListener(closed -> handler.post(this::addressFailed));
                } else {
                    handler.post(this::addressFailed);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFindStatus(DeviceFindStatus status) {
        // connected() calls onConnected as a side effect. The isRegistered check and the
        // unregister right after it mean onConnected runs at most once per scan. Events that
        // arrive before the device appears leave the subscription in place.
        if (EventBus.getDefault().isRegistered(this) && connected()) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void addressFailed() {
        // Once unregistered, the attempt has already succeeded or given up, so later failures and
        // closes are ignored.
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        }
        if (connected()) {
            EventBus.getDefault().unregister(this);
        } else if (++failedAddresses == scanned.getAddressList().size()) {
            EventBus.getDefault().unregister(this);
            Toast.makeText(context, "双方设备未在同一局域网，请连接同一局域网后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the scanned device to the caller once it is among the connected devices.
     */
    private boolean connected() {
        // A device matches when its id equals the scanned device id, whichever address it
        // connected through.
        Optional<DeviceInfo> deviceInfo = businessServiceBind.getRemoteConnectDevice().stream()
                .filter(remote -> remote.getDeviceId().equals(scanned.getDeviceId())).findAny();
        deviceInfo.ifPresent(onConnected);
        return deviceInfo.isPresent();
    }
}
