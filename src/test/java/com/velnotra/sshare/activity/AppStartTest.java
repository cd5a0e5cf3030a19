package com.velnotra.sshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.velnotra.host.Device;
import com.velnotra.sshare.R;
import com.velnotra.sshare.Recorder;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.TransferFileRequest;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.widget.CustomNoTitleDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.netty.channel.Channel;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Device agreed() throws Exception {
        Device device = new Device("客厅平板", "a1b2c3d4e5f60001", storage.getRoot());
        device.click("tv_sure");
        return device;
    }

    @Test
    public void consentOpensTheMainScreenOnceAndCancelQuits() throws Exception {
        Device refused = new Device("客厅平板", "a1b2c3d4e5f60001", storage.getRoot());
        refused.click("tv_cancel");
        assertNull(refused.top());
        assertTrue(!SharePrefManager.getBoolean("agreePrivacy", false));

        Device device = agreed();
        assertTrue(device.top() instanceof SmartConnectMainActivity);
        assertEquals("客厅平板", ((TextView) device.view("tv_local_device_name", 0)).getText().toString());
        SmartConnectMainActivity main = (SmartConnectMainActivity) device.top();
        device.await("service bound", () -> main.businessServiceBind != null, 5000);

        Device again = new Device("客厅平板", "a1b2c3d4e5f60001", storage.getRoot());
        assertNull(again.dialog());
        assertTrue(again.top() instanceof SmartConnectMainActivity);
    }

    @Test
    public void incomingTransferRequestIsAnsweredFromItsDialog() throws Exception {
        Device device = agreed();
        BusinessService.BusinessServiceBind binder = awaitBinder(device);
        Recorder peer = new Recorder();
        Channel channel = connectPeer(device, binder, peer);

        channel.writeAndFlush(new TransferFileRequest());
        device.await("request dialog", () -> device.dialog() instanceof CustomNoTitleDialog, 5000);
        device.click("tv_sure");
        assertNotNull(peer.next("agreeTransferFile"));

        channel.writeAndFlush(new TransferFileRequest());
        device.await("second request dialog", () -> device.dialog() instanceof CustomNoTitleDialog, 5000);
        device.click("tv_cancel");
        assertNotNull(peer.next("refuseTransferFile"));
        channel.close();
    }

    @Test
    public void requestInTheBackgroundPostsANotice() throws Exception {
        Device device = agreed();
        BusinessService.BusinessServiceBind binder = awaitBinder(device);
        Channel channel = connectPeer(device, binder, new Recorder());
        device.home();

        channel.writeAndFlush(new TransferFileRequest());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        device.await("notice", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "请求文件传输".equals(n.extras.getString("android.title"))), 5000);
        channel.close();
    }

    private static BusinessService.BusinessServiceBind awaitBinder(Device device) {
        BusinessActivity main = (BusinessActivity) device.top();
        device.await("service bound", () -> main.businessServiceBind != null, 5000);
        return main.businessServiceBind;
    }

    private static Channel connectPeer(Device device, BusinessService.BusinessServiceBind binder, Recorder peer) throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId("peer-0001");
        info.setDeviceName("书房电脑");
        info.setOs(DeviceOsType.ANDROID);
        Channel channel = new SignalingTcpClient(peer.of(BusinessListener.class, info))
                .connect("127.0.0.1", binder.getSignalingPort()).sync().channel();
        device.await("peer listed", () -> !binder.getRemoteConnectDevice().isEmpty(), 5000);
        return channel;
    }
}
