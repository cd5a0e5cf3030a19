package com.velnotra.sshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotra.host.Device;
import com.velnotra.host.HostContextImpl;
import com.velnotra.sshare.activity.search.LocalSmartConnActivity;
import com.velnotra.sshare.activity.search.MyCaptureActivity;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;
import com.velnotra.sshare.service.signaling.server.SignalingTcpServer;
import com.velnotra.sshare.utils.CreateQRBitmp;
import com.velnotra.sshare.utils.SharePrefManager;
import com.velnotra.sshare.widget.QrCodeShareDialog;
import com.velnotra.sshare.widget.ScreenShareDialog;

import io.netty.channel.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 3-5 from the main screen: the device list, switching and reconnecting the last device,
 * showing and scanning a QR code. Peers are the project's signalling client and server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindAndConnectTest {

    private final List<Runnable> closers = new ArrayList<>();
    private File folder;
    private Device device;
    private BusinessService.BusinessServiceBind service;

    @Before
    public void start() throws IOException {
        // A fresh folder per test for the device's storage and the camera picture.
        folder = Files.createTempDirectory("find").toFile();
        device = new Device("Phone A", "a0a0a0a0a0a0a0a0", folder);
        // The first screen must be confirmed before the main screen shows.
        device.click("tv_sure");
        device.await("main screen", () -> device.top() instanceof SmartConnectMainActivity, 5000);
        // The binder gives direct reads of the service's state.
        service = (BusinessService.BusinessServiceBind) HostContextImpl.service(BusinessService.class).onBind(new Intent());
        // The port is known only once the signalling server has bound it.
        device.await("signalling server", () -> service.getSignalingPort() > 0, 5000);
    }

    @After
    public void stop() {
        closers.forEach(Runnable::run);
        System.clearProperty("camera.scan.image");
    }

    @Test
    public void listShowsPeersWithTheAbilityAndThePickedOneIsCurrentAndReconnected() throws Exception {
        // Only the TV offers casting; the box offers file transfer alone.
        Channel tv = peerConnects("tv-1", "Screen TV", AbilityType.CAST_SCREEN_SERVER);
        peerConnects("box-1", "File Box", AbilityType.FILE_TRANSFER);
        device.await("both peers", () -> service.getRemoteConnectDevice().size() == 2, 5000);

        device.click("ll_local_smart_conn");
        device.await("the list", () -> device.screen().contains("Screen TV"), 5000);
        assertTrue(device.top() instanceof LocalSmartConnActivity);
        // The list holds only peers able to receive a cast, so the connected box is absent.
        assertFalse(device.screen().contains("File Box"));

        // "text" is the id of a list item's label.
        device.click("text");
        device.await("cast request", () -> device.dialog() instanceof ScreenShareDialog, 5000);
        assertEquals("tv-1", service.getCurrentConnectionDeviceInfoOpt().get().getDeviceId());
        // The pick is kept as the last connected device, which drives the reconnect below.
        assertEquals("tv-1", SharePrefManager.getString("LAST_CONNECTED_DEVICE_ID", null));
        // Two backs: one closes the cast dialog, one leaves the list.
        device.back();
        device.back();
        assertEquals("Screen TV", otherSideName());

        // Closing the channel drops the peer, and the main screen clears its name.
        tv.close().sync();
        device.await("the peer gone", () -> otherSideName().isEmpty(), 5000);
        // The same id connecting again is the last device, so the main screen switches back to it.
        peerConnects("tv-1", "Screen TV", AbilityType.CAST_SCREEN_SERVER);
        device.await("the last device switched to", () -> otherSideName().equals("Screen TV"), 5000);
    }

    @Test
    public void peersQrCodeScannedFromTheMainTileConnectsAndOffersTheCast() throws Exception {
        Recorder peer = new Recorder();
        // Here the peer listens and this device connects to it after the scan.
        int port = listeningPeer(peer, device("qr-1", "Peer QR", AbilityType.CAST_SCREEN_SERVER));
        camera(peersQrCode("qr-1", port));

        device.click("ll_scan_device_qrcode");
        device.await("cast request", () -> device.dialog() instanceof ScreenShareDialog, 10000);
        // The peer hears connectDeviceInfo with this device's info in argument 2.
        assertEquals("a0a0a0a0a0a0a0a0", ((DeviceInfo) peer.next("connectDeviceInfo")[2]).getDeviceId());
        assertEquals("Peer QR", otherSideName());
    }

    @Test
    public void scanTabConnectsThePeerAndSwitchesToIt() throws Exception {
        // A peer with file transfer only still connects through the scan tab.
        int port = listeningPeer(new Recorder(), device("qr-2", "Peer Tab", AbilityType.FILE_TRANSFER));
        camera(peersQrCode("qr-2", port));

        device.click("tv_other_side_device");
        device.await("device list", () -> device.top() instanceof LocalSmartConnActivity, 5000);
        ((ViewGroup) device.view("tl_3", 0)).getChildAt(1).performClick();
        device.await("back on the main screen", () -> device.top() instanceof SmartConnectMainActivity, 10000);
        assertEquals("Peer Tab", otherSideName());
    }

    @Test
    public void textThatIsNoDeviceCodeIsReportedAndABlankScanIgnored() throws Exception {
        device.click("ll_scan_device_qrcode");
        device.await("scanner", () -> device.top() instanceof MyCaptureActivity, 5000);
        // Counted first: leaving the scanner before anything is scanned must show no toast.
        int toasts = ShadowToast.shownToastCount();
        device.click("ll_back");
        assertTrue(device.top() instanceof SmartConnectMainActivity);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A readable code whose text is no device code must be reported.
        camera(CreateQRBitmp.createQRCodeBitmap("hello", null, 400, 0));
        device.click("ll_scan_device_qrcode");
        device.await("report", () -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private String otherSideName() {
        return ((TextView) device.top().findViewById(R.id.tv_other_side_device_name)).getText().toString();
    }

    private static DeviceInfo device(String id, String name, AbilityType... abilities) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(id);
        deviceInfo.setDeviceName(name);
        deviceInfo.setOs(DeviceOsType.ANDROID);
        deviceInfo.setAbility(Arrays.asList(abilities));
        return deviceInfo;
    }

    private Channel peerConnects(String id, String name, AbilityType... abilities) throws InterruptedException {
        Channel channel = new SignalingTcpClient(new Recorder().of(BusinessListener.class, device(id, name, abilities)))
                .connect("127.0.0.1", service.getSignalingPort()).sync().channel();
        closers.add(channel::close);
        return channel;
    }

    private int listeningPeer(Recorder recorder, DeviceInfo deviceInfo) throws InterruptedException {
        SignalingTcpServer server = new SignalingTcpServer(recorder.of(BusinessListener.class, deviceInfo));
        server.bind().sync();
        closers.add(server::close);
        return server.getPort();
    }

    /**
     * The code the peer's QR dialog shows: built with the peer's id and signalling port.
     */
    private Bitmap peersQrCode(String peerId, int port) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The dialog is built while ANDROID_ID holds the peer's id, so its code carries the peer's
        // id; the own id is restored right after.
        String own = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, peerId);
        QrCodeShareDialog dialog = new QrCodeShareDialog(device.top(), (SmartConnectMainActivity) device.top(), port);
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, own);
        dialog.show();
        // The code is read from the shown dialog's image and the dialog dismissed.
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_code_img)).getDrawable()).getBitmap();
        dialog.dismiss();
        return code;
    }

    /**
     * Puts the picture before the camera stand-in.
     */
    private void camera(Bitmap picture) throws IOException {
        File file = new File(folder, "camera.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads its picture from this path; @After clears the property.
        System.setProperty("camera.scan.image", file.getPath());
    }
}
