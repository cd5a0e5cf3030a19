package com.velnotra.sshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnotra.host.Device;
import com.velnotra.host.HostContextImpl;
import com.velnotra.host.YshSShareCore;
import com.velnotra.sshare.activity.local.ConnectInfoActivity;
import com.velnotra.sshare.activity.local.ScreenShareShowActivity;
import com.velnotra.sshare.activity.my.AccessibilityServiceActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.core.SShareCoreListener;
import com.velnotra.sshare.data.CastingData;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.CastingResponse;
import com.velnotra.sshare.data.CounterAccusationRequest;
import com.velnotra.sshare.data.CounterAccusationResponse;
import com.velnotra.sshare.data.CounterControl;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.PointerChangeInfo;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.CastingResponseType;
import com.velnotra.sshare.data.type.CastingType;
import com.velnotra.sshare.data.type.CounterControlType;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.DeviceType;
import com.velnotra.sshare.data.type.TouchType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.MyAccessibilityService;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;

import io.netty.channel.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen casting from the app's start: this device as sender (A) or receiver (B); the peer is the
 * project's signalling client with a listener of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCastTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Recorder peer = new Recorder();
    private Device device;
    private BusinessService.BusinessServiceBind bind;
    private Channel channel;

    @Before
    public void start() throws Exception {
        device = new Device("A", "a-device-id", folder.newFolder("storage"));
        device.click("tv_sure");
        device.await("main screen", () -> device.top() instanceof SmartConnectMainActivity && HostContextImpl.service(BusinessService.class) != null, 5000);
        bind = (BusinessService.BusinessServiceBind) HostContextImpl.service(BusinessService.class).onBind(null);
    }

    @After
    public void stop() {
        if (channel != null) {
            channel.close();
        }
    }

    /** The peer B connects to this device's signalling port. */
    private void connectPeer() throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId("b-device-id");
        info.setDeviceName("B");
        info.setOs(DeviceOsType.ANDROID);
        info.setDeviceType(DeviceType.PHONE);
        info.setAbility(Arrays.asList(AbilityType.values()));
        channel = new SignalingTcpClient(peer.of(BusinessListener.class, info)).connect("127.0.0.1", bind.getSignalingPort()).sync().channel();
        peer.next("connectDeviceInfo");
        device.await("B connected", () -> !bind.getRemoteConnectDevice().isEmpty(), 5000);
    }

    private static CastingData casting(CastingType type, Object data) {
        CastingData castingData = new CastingData();
        castingData.setType(type);
        castingData.setData(data);
        return castingData;
    }

    private void answerCast(CastingResponseType type, int port) throws Exception {
        CastingResponse response = new CastingResponse();
        response.setType(type);
        response.setPort(port);
        channel.writeAndFlush(casting(CastingType.CASTING_RESPONSE, response)).sync();
    }

    private void touch(TouchType type, float x, float y) throws Exception {
        PointerChangeInfo pointer = new PointerChangeInfo();
        pointer.setX(x);
        pointer.setY(y);
        pointer.setDuration(SystemClock.uptimeMillis());
        TouchInfo touchInfo = new TouchInfo();
        touchInfo.setTouchType(type);
        touchInfo.setPointerChangeInfo(pointer);
        CounterControl<TouchInfo> control = new CounterControl<>();
        control.setType(CounterControlType.TOUCH);
        control.setData(touchInfo);
        channel.writeAndFlush(control).sync();
    }

    private CurrentBusinessStatusType status() {
        return bind.getCurrentBusinessStatusData().getCurrentBusinessStatusType();
    }

    private String message() {
        return ((TextView) device.view("tv_message", 0)).getText().toString();
    }

    @Test
    public void castingToAPeerThatRefusesThenAcceptsAndGrantsControl() throws Exception {
        connectPeer();
        device.click("ll_local_smart_conn");
        device.click("text");
        // The device gave the capture consent; the request goes without sound.
        device.click("check_open_audio");
        device.click("tv_sure");
        assertTrue(((CastingRequest) peer.next("requestScreencast")[1]).getWidth() > 0);
        assertFalse(App.getInstance().isSendAudio());

        answerCast(CastingResponseType.REFUSE, 0);
        device.await("refusal notice", () -> device.dialog() != null, 5000);
        assertEquals("B拒绝了您的投屏请求", message());
        device.click("tv_sure");
        device.back();

        // The consent is kept: the tile goes straight to the request.
        device.click("ll_local_smart_conn");
        device.click("tv_sure");
        peer.next("requestScreencast");
        try (ServerSocket media = new ServerSocket(0)) {
            media.setSoTimeout(5000);
            answerCast(CastingResponseType.AGREE, media.getLocalPort());
            media.accept().close();
        }
        device.await("connect info with its bar", () -> device.top() instanceof ConnectInfoActivity && device.screen().contains("rl_ll_tips"), 5000);
        assertEquals(CurrentBusinessStatusType.CASTING, status());
        device.click("rl_ll_tips");
        device.click("tv_xtoast_pause_share");
        assertTrue(App.isShareVideoPause);

        // B asks for control: refused, then granted after the accessibility service is turned on.
        channel.writeAndFlush(new CounterAccusationRequest()).sync();
        device.await("control request", () -> device.dialog() != null, 5000);
        assertEquals("是否允许B控制您的屏幕？", message());
        device.click("tv_cancel");
        assertEquals(1, ((CounterAccusationResponse) peer.next("counterControlFeedback")[1]).getResult());
        assertFalse(bind.isCounterControl());

        channel.writeAndFlush(new CounterAccusationRequest()).sync();
        device.await("control request", () -> device.dialog() != null, 5000);
        device.click("tv_sure");
        device.await("asked again once the accessibility service is on", () -> bind.isMyAccessibility() && device.dialog() != null, 5000);
        device.click("tv_sure");
        assertEquals(0, ((CounterAccusationResponse) peer.next("counterControlFeedback")[1]).getResult());

        touch(TouchType.DOWN, 100, 200);
        touch(TouchType.UP, 100, 200);
        CounterControl<Integer> back = new CounterControl<>();
        back.setType(CounterControlType.ANDROID);
        back.setData(1);
        channel.writeAndFlush(back).sync();
        MyAccessibilityService accessibility = HostContextImpl.service(MyAccessibilityService.class);
        device.await("touch and back carried out", () -> shadowOf(accessibility).getGesturesDispatched().size() == 2
                && shadowOf(accessibility).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK), 5000);

        // A ends the cast from its page.
        device.click("tv_close_share");
        device.click("tv_sure");
        peer.next("turnOffScreenCasting");
        device.await("main screen", () -> device.top() instanceof SmartConnectMainActivity, 5000);
        assertEquals(CurrentBusinessStatusType.NONE, status());
    }

    @Test
    public void receivingACastShowsItsFramesAndLetsTheViewerControlThePeer() throws Exception {
        AtomicInteger decoded = new AtomicInteger();
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            decoded.addAndGet(in.remaining());
            out.put(in);
        }));
        connectPeer();
        CastingRequest request = new CastingRequest();
        request.setWidth(720);
        request.setHeight(1280);
        channel.writeAndFlush(casting(CastingType.CASTING_REQUEST, request)).sync();
        device.await("cast request", () -> device.dialog() != null, 5000);
        assertEquals("B请求向您投屏", message());
        device.click("tv_sure");
        int port = (int) peer.next("agreeCastScreen")[1];
        device.await("show screen", () -> device.top() instanceof ScreenShareShowActivity, 5000);
        assertEquals(CurrentBusinessStatusType.ACCEPTING_SCREENCAST, status());

        // B's YSH frames reach the decoder of the view's surface.
        YshSShareCore core = new YshSShareCore(new Recorder().of(SShareCoreListener.class, null));
        assertEquals(0, core.android_sslib_connect("127.0.0.1", port, 1000));
        byte[] key = {0, 0, 0, 1, 0x40, 1, 2, 3};
        core.android_sslib_send_data(1, key, 1000, key.length);
        device.await("frame decoded", () -> decoded.get() == key.length, 5000);
        core.android_sslib_stop_share();

        // From the menu the viewer asks to control B; once granted its touches and keys go to B.
        device.click("ll_open_right_menu");
        device.click("ll_fankong");
        assertEquals("是否请求B屏幕的操作权限？", message());
        device.click("tv_sure");
        peer.next("requestCounterCharge");
        channel.writeAndFlush(new CounterAccusationResponse(0)).sync();
        device.await("control on", () -> device.screen().contains("ll_fankong_ing"), 5000);
        device.tap("RemoteSurfaceView", 0);
        assertEquals(TouchType.DOWN, ((TouchInfo) peer.next("simulationTouch")[0]).getTouchType());
        device.click("ll_back_main_menu");
        assertEquals(1, peer.next("androidSystemEvent")[0]);

        // B ends the cast.
        channel.writeAndFlush(casting(CastingType.CASTING_CLOSE, null)).sync();
        device.await("main screen", () -> device.top() instanceof SmartConnectMainActivity, 5000);
        assertEquals(CurrentBusinessStatusType.NONE, status());
    }

    @Test
    public void thePermissionsPageShowsConsentAndControlAndTurnsThemOn() throws Exception {
        device.click("ll_my_info");
        device.click("rl_settings");
        device.click("rl_got_accessibblity_service");
        device.await("permissions page", () -> device.top() instanceof AccessibilityServiceActivity, 5000);
        CheckBox consent = (CheckBox) device.view("check_accessiblity_service_one", 0);
        CheckBox control = (CheckBox) device.view("check_accessiblity_service_two", 0);
        assertFalse(consent.isChecked());
        assertFalse(control.isChecked());

        device.click("rl_open_accessiblity_service_one");
        assertTrue(consent.isChecked());
        assertTrue(bind.isMediaProjectionPermissionResultData());

        // The first tap opens the accessibility settings, where the user turns the service on.
        device.click("rl_open_accessiblity_service_two");
        assertTrue(bind.isMyAccessibility());
        assertFalse(control.isChecked());
        device.click("rl_open_accessiblity_service_two");
        assertTrue(control.isChecked());
        assertTrue(bind.isCounterControl());
    }
}
