package com.velnotra.sshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnotra.host.Device;
import com.velnotra.host.HostContextImpl;
import com.velnotra.host.HostMediaProjection;
import com.velnotra.media.decoder.MediaVideoDecoder;
import com.velnotra.media.transport.MediaProtocolType;
import com.velnotra.media.transport.MediaTransportServer;
import com.velnotra.media.transport.data.TransportMediaData;
import com.velnotra.sshare.activity.local.ConnectInfoActivity;
import com.velnotra.sshare.activity.local.ScreenShareShowActivity;
import com.velnotra.sshare.activity.my.AccessibilityServiceActivity;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.application.CastScreenConfig;
import com.velnotra.sshare.data.CastingData;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.CastingResponse;
import com.velnotra.sshare.data.CounterAccusationRequest;
import com.velnotra.sshare.data.CounterAccusationResponse;
import com.velnotra.sshare.data.CounterControl;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.PointerChangeInfo;
import com.velnotra.sshare.data.Resolution;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.CastingResponseType;
import com.velnotra.sshare.data.type.CastingType;
import com.velnotra.sshare.data.type.CounterControlType;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.DeviceType;
import com.velnotra.sshare.data.media.NettyMediaData;
import com.velnotra.sshare.data.type.TouchType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.MyAccessibilityService;
import com.velnotra.sshare.service.media.MediaServiceClient;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;
import com.velnotra.sshare.video.SurfaceTextureHelper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Screen casting from the app's start: this device as sender (A) or receiver (B); the peer is the
 * project's signalling client with a listener of the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCastTest {

    /**
     * A fresh folder for the device's storage in each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records what B's signalling client receives from this device.
     */
    private final Recorder peer = new Recorder();
    private Device device;
    private BusinessService.BusinessServiceBind bind;
    private Channel channel;

    @Before
    public void start() throws Exception {
        device = new Device("A", "a-device-id", folder.newFolder("storage"));
        device.click("tv_sure");
        // Both are awaited, since the binder below needs the service to exist.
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
        // B offers every ability, so every action is offered for it.
        info.setAbility(Arrays.asList(AbilityType.values()));
        channel = new SignalingTcpClient(peer.of(BusinessListener.class, info)).connect("127.0.0.1", bind.getSignalingPort()).sync().channel();
        // connectDeviceInfo is B's first call; then this side must list B.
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

    /**
     * Draws the view into a bitmap; a pixel of 0 means nothing was drawn there.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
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
        // The request must carry the capture size, at least a positive width.
        assertTrue(((CastingRequest) peer.next("requestScreencast")[1]).getWidth() > 0);
        assertFalse(App.getInstance().isSendAudio());

        // A refusal carries no media port.
        answerCast(CastingResponseType.REFUSE, 0);
        device.await("refusal notice", () -> device.dialog() != null, 5000);
        assertEquals("B拒绝了您的投屏请求", message());
        device.click("tv_sure");
        // Back from the list to the main screen.
        device.back();

        // The consent is kept: the tile goes straight to the request.
        device.click("ll_local_smart_conn");
        // Only the confirmation is left; the consent step is not asked again.
        device.click("tv_sure");
        CastingRequest request = (CastingRequest) peer.next("requestScreencast")[1];
        // B's media server gets A's screen, captured at the size of the request, key frame first, and its sound;
        // none while paused.
        BlockingQueue<TransportMediaData> frames = new LinkedBlockingQueue<>();
        BlockingQueue<TransportMediaData> sounds = new LinkedBlockingQueue<>();
        List<Bitmap> pictures = new ArrayList<>();
        // B's media server: each video frame is decoded to a picture, sound is queued as it comes.
        MediaTransportServer media = new MediaTransportServer(MediaProtocolType.YSH, 0, data -> {
            byte[] frame = ByteBufUtil.getBytes(data.getByteBuf());
            int png = 0;
            // Skips to the first 0x89 byte, the start of the PNG signature, and decodes from
            // there.
            while (png < frame.length && frame[png] != (byte) 0x89) {
                png++;
            }
            pictures.add(BitmapFactory.decodeByteArray(frame, png, frame.length - png));
            frames.add(data);
        }, sounds::add);
        media.bind();
        // The agreement carries the port of B's media server, where A sends.
        answerCast(CastingResponseType.AGREE, media.getPort());
        device.await("connect info with its bar", () -> device.top() instanceof ConnectInfoActivity && device.screen().contains("rl_ll_tips"), 5000);
        assertEquals(CurrentBusinessStatusType.CASTING, status());
        device.await("a frame and sound", () -> !frames.isEmpty() && !sounds.isEmpty(), 5000);
        // The first frame sent must be a key frame.
        assertTrue(frames.peek().isKeyFrame());
        // The captured picture must be exactly the size in the request.
        assertEquals(request.getWidth(), pictures.get(0).getWidth());
        assertEquals(request.getHeight(), pictures.get(0).getHeight());
        device.click("rl_ll_tips");
        device.click("tv_xtoast_pause_share");
        assertTrue(App.isShareVideoPause);
        // 200 ms lets frames already in flight arrive before the queues are cleared; the next 300
        // ms must bring none.
        device.settle(200);
        frames.clear();
        sounds.clear();
        device.settle(300);
        assertTrue(frames.isEmpty() && sounds.isEmpty());
        device.click("tv_xtoast_pause_share");
        device.await("frames again", () -> !frames.isEmpty(), 5000);
        // 声音 stops the sound, the picture goes on.
        device.click("tv_change_audio");
        assertFalse(App.getInstance().isSendAudio());
        // Same settling as for the pause before the queues are cleared.
        device.settle(200);
        frames.clear();
        sounds.clear();
        device.settle(300);
        // With sound off the picture keeps coming.
        assertTrue(!frames.isEmpty() && sounds.isEmpty());
        // The control part below needs no media server.
        media.close();

        // B asks for control: refused, then granted after the accessibility service is turned on.
        channel.writeAndFlush(new CounterAccusationRequest()).sync();
        device.await("control request", () -> device.dialog() != null, 5000);
        assertEquals("是否允许B控制您的屏幕？", message());
        device.click("tv_cancel");
        // Result 1 answers the refusal; the grant below answers 0.
        assertEquals(1, ((CounterAccusationResponse) peer.next("counterControlFeedback")[1]).getResult());
        assertFalse(bind.isCounterControl());

        channel.writeAndFlush(new CounterAccusationRequest()).sync();
        device.await("control request", () -> device.dialog() != null, 5000);
        device.click("tv_sure");
        // Granting needs the accessibility service, so the question comes again once it is on.
        device.await("asked again once the accessibility service is on", () -> bind.isMyAccessibility() && device.dialog() != null, 5000);
        device.click("tv_sure");
        assertEquals(0, ((CounterAccusationResponse) peer.next("counterControlFeedback")[1]).getResult());

        touch(TouchType.DOWN, 100, 200);
        touch(TouchType.UP, 100, 200);
        CounterControl<Integer> back = new CounterControl<>();
        back.setType(CounterControlType.ANDROID);
        // Data 1 of an ANDROID control is carried out as the global back action.
        back.setData(1);
        channel.writeAndFlush(back).sync();
        MyAccessibilityService accessibility = HostContextImpl.service(MyAccessibilityService.class);
        // The down and up pair must show as two dispatched gestures along with the back action.
        device.await("touch and back carried out", () -> shadowOf(accessibility).getGesturesDispatched().size() == 2
                && shadowOf(accessibility).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK), 5000);

        // A ends the cast from its page.
        device.click("tv_close_share");
        device.click("tv_sure");
        // B must be told the cast is over.
        peer.next("turnOffScreenCasting");
        device.await("main screen", () -> device.top() instanceof SmartConnectMainActivity, 5000);
        assertEquals(CurrentBusinessStatusType.NONE, status());
    }

    @Test
    public void receivingACastShowsItsFramesAndLetsTheViewerControlThePeer() throws Exception {
        connectPeer();
        CastingRequest request = new CastingRequest();
        // B's screen size, which the viewer's aspect and touch mapping follow.
        request.setWidth(720);
        request.setHeight(1280);
        channel.writeAndFlush(casting(CastingType.CASTING_REQUEST, request)).sync();
        device.await("cast request", () -> device.dialog() != null, 5000);
        assertEquals("B请求向您投屏", message());
        device.click("tv_sure");
        // Argument 1 is the media port B sends to.
        int port = (int) peer.next("agreeCastScreen")[1];
        device.await("show screen", () -> device.top() instanceof ScreenShareShowActivity, 5000);
        assertEquals(CurrentBusinessStatusType.ACCEPTING_SCREENCAST, status());

        List<byte[]> sound = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            // Only tracks of B's format, 48 kHz mono, count as B's sound.
            if (format.getSampleRate() == 48000 && format.getChannelCount() == 1) {
                sound.add(pcm);
            }
        });
        // B's frames and sound come from the app's own capture at B's size (720x1280): its consent, VideoStream and media core.
        MediaServiceClient b = new MediaServiceClient("127.0.0.1", RuntimeEnvironment.getApplication(), SurfaceTextureHelper.create("B", null));
        CastScreenConfig config = new CastScreenConfig(Collections.singletonList(new Resolution(720, 1280, "720P")), null);
        b.startScreenShare("127.0.0.1", port, config, 3072);
        b.videoStream.initializeCapture(HostMediaProjection.consent(), new MediaProjection.Callback() {
        });
        b.startCapture();
        View viewer = device.view("RemoteSurfaceView", 0);
        // The waiting view must be gone and the viewer's centre drawn.
        device.await("B's picture in the viewer", () -> !device.screen().contains("ll_show_wait_ui") && drawn(viewer).getPixel(viewer.getWidth() / 2, viewer.getHeight() / 2) != 0, 5000);
        // The viewer keeps B's 720:1280 shape, 0.5625, within 0.01.
        assertEquals(720 / 1280f, viewer.getWidth() / (float) viewer.getHeight(), 0.01f);
        // B's sound plays on the device: the decoded PCM goes to an AudioTrack of B's format.
        device.await("B's sound played", () -> !sound.isEmpty(), 5000);

        // From the menu the viewer asks to control B; once granted its touches and keys go to B.
        device.click("ll_open_right_menu");
        device.click("ll_fankong");
        assertEquals("是否请求B屏幕的操作权限？", message());
        device.click("tv_sure");
        peer.next("requestCounterCharge");
        channel.writeAndFlush(new CounterAccusationResponse(0)).sync();
        device.await("control on", () -> device.screen().contains("ll_fankong_ing"), 5000);
        device.tap("RemoteSurfaceView", 0);
        TouchInfo down = (TouchInfo) peer.next("simulationTouch")[0];
        assertEquals(TouchType.DOWN, down.getTouchType());
        // The tap lands in the middle of B's 720x1280 screen: 360, 640, within 2 px.
        assertEquals(360, down.getPointerChangeInfo().getX(), 2);
        assertEquals(640, down.getPointerChangeInfo().getY(), 2);
        device.click("ll_back_main_menu");
        // Back from the menu reaches B as system event 1.
        assertEquals(1, peer.next("androidSystemEvent")[0]);

        // B ends the cast.
        b.release();
        // B's media is released before the close is sent.
        channel.writeAndFlush(casting(CastingType.CASTING_CLOSE, null)).sync();
        device.await("main screen", () -> device.top() instanceof SmartConnectMainActivity, 5000);
        assertEquals(CurrentBusinessStatusType.NONE, status());
    }

    @Test
    public void releasingBeforeOrDuringACastFreesWhatItHolds() throws Exception {
        // The sender's media is released before its cast started, e.g. when the connection is canceled.
        new MediaServiceClient("127.0.0.1", RuntimeEnvironment.getApplication(), SurfaceTextureHelper.create("B", null)).release();

        // The viewer's decoder gives back the frames still queued when it is released.
        MediaVideoDecoder decoder = new MediaVideoDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        decoder.updateSurface(new Surface(new SurfaceTexture(0)), new MediaVideoDecoder.MediaFormatChanged() {
            @Override
            public void mediaFormatChanged(MediaFormat format) {
            }

            @Override
            public void destroyed() {
            }
        });
        ByteBuf frame = Unpooled.copiedBuffer(new byte[]{0, 0, 0, 1, 0x40, 1});
        decoder.addVideoData(new NettyMediaData(frame), true, 0, frame.readableBytes());
        // The buffer starts with one reference; the test drops its own, so reaching 0 on release
        // means the decoder gave back the one it kept.
        frame.release();
        decoder.release();
        assertEquals(0, frame.refCnt());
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
        // Ticking the consent must record it in the service.
        assertTrue(bind.isMediaProjectionPermissionResultData());

        // The first tap opens the accessibility settings, where the user turns the service on.
        device.click("rl_open_accessiblity_service_two");
        // The first tap turns the service on but leaves control off; the second tap turns control
        // on.
        assertTrue(bind.isMyAccessibility());
        assertFalse(control.isChecked());
        device.click("rl_open_accessiblity_service_two");
        assertTrue(control.isChecked());
        assertTrue(bind.isCounterControl());
    }
}
