/*
 * Starts a signalling server and client on loopback, each built with its own DeviceInfo and a
 * listener recorded by one of two Recorders, and checks what crosses the connection. Setup binds
 * the server before the client connects to its port, and teardown closes the client channel before
 * the server. The tests cover the device-info exchange at connect, idle keep-alive, and typed
 * messages written on the client channel and read back as arguments of the server listener's
 * methods.
 */
package com.velnotra.sshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnotra.sshare.Recorder;
import com.velnotra.sshare.data.AntiControlAuthority;
import com.velnotra.sshare.data.CastingData;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.CastingResponse;
import com.velnotra.sshare.data.CounterAccusationRequest;
import com.velnotra.sshare.data.CounterAccusationResponse;
import com.velnotra.sshare.data.CounterControl;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.PointerChangeInfo;
import com.velnotra.sshare.data.ScreencastFileClose;
import com.velnotra.sshare.data.ScreencastFileRequest;
import com.velnotra.sshare.data.ScreencastFileResponse;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.TransferFileClose;
import com.velnotra.sshare.data.TransferFileRequest;
import com.velnotra.sshare.data.TransferFileResponse;
import com.velnotra.sshare.data.VideoControl;
import com.velnotra.sshare.data.type.CastingResponseType;
import com.velnotra.sshare.data.type.CastingType;
import com.velnotra.sshare.data.type.ConnectionType;
import com.velnotra.sshare.data.type.CounterControlType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.TouchType;
import com.velnotra.sshare.data.type.VideoControlType;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;
import com.velnotra.sshare.service.signaling.handler.BusinessHandler;
import com.velnotra.sshare.service.signaling.server.SignalingTcpServer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two devices on loopback: the project's signalling server and client, each with a listener of
 * the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalingTest {

    private final Recorder server = new Recorder();
    private final Recorder client = new Recorder();
    /**
     * Set in connect and closed in close, so each test gets a fresh server and connection.
     */
    private SignalingTcpServer signalingTcpServer;
    /**
     * The client side of the connection: tests write messages on it and add a probe to its
     * pipeline.
     */
    private Channel channel;

    @Before
    public void connect() throws Exception {
        signalingTcpServer = new SignalingTcpServer(server.of(BusinessListener.class, device("server-id", DeviceOsType.ANDROID)));
        // sync blocks until the bind completes, so getPort on the next statement gives the port
        // that is actually bound.
        signalingTcpServer.bind().sync();
        channel = new SignalingTcpClient(client.of(BusinessListener.class, device("client-id", DeviceOsType.PAD_OS)))
                .connect("127.0.0.1", signalingTcpServer.getPort()).sync().channel();
    }

    @After
    public void close() {
        // Closes the client first, then the server, the reverse of the setup order.
        channel.close();
        signalingTcpServer.close();
    }

    /**
     * Sets only id, name and OS; host address and connection time are left unset here, so any
     * values the peer reports were filled in after the info was received.
     */
    private static DeviceInfo device(String id, DeviceOsType os) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(id);
        deviceInfo.setDeviceName("设备 " + id);
        deviceInfo.setOs(os);
        return deviceInfo;
    }

    @Test
    public void devicesExchangeTheirInfoBothWays() throws Exception {
        // Element 0 holds the connection type and element 2 the peer's DeviceInfo; element 1 is
        // not checked.
        Object[] atServer = server.next("connectDeviceInfo");
        DeviceInfo clientDevice = (DeviceInfo) atServer[2];
        assertEquals(ConnectionType.SERVER, atServer[0]);
        assertEquals("client-id", clientDevice.getDeviceId());
        assertEquals("设备 client-id", clientDevice.getDeviceName());
        assertEquals(DeviceOsType.PAD_OS, clientDevice.getOs());
        // device() never sets a host address, so this value comes from the side that received the
        // info, here the loopback peer.
        assertEquals("127.0.0.1", clientDevice.getHostAddress());
        assertNotNull(clientDevice.getConnectionTime());

        Object[] atClient = client.next("connectDeviceInfo");
        assertEquals(ConnectionType.CLIENT, atClient[0]);
        assertEquals("server-id", ((DeviceInfo) atClient[2]).getDeviceId());
        assertEquals(DeviceOsType.ANDROID, ((DeviceInfo) atClient[2]).getOs());
    }

    @Test
    public void anIdleConnectionIsKeptAliveWithPingAndPong() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        // Sits just before BusinessHandler, so it sees each inbound message in the form that
        // handler gets, here a String line.
        channel.pipeline().addBefore(channel.pipeline().context(BusinessHandler.class).name(), "probe", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                lines.add((String) msg);
                // Passes the message on so BusinessHandler still gets every message the probe
                // logs.
                ctx.fireChannelRead(msg);
            }
        });
        // After 5 s without writing, the client pings; the server answers.
        long end = System.currentTimeMillis() + 9000;
        while (!lines.contains("{\"type\":\"pong\"}") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(lines.toString(), lines.contains("{\"type\":\"pong\"}"));
        // The connection must still be open after the idle period, so the pong has to arrive
        // without the link being dropped.
        assertTrue(channel.isActive());
    }

    @Test
    public void eachSignallingMessageIsReadBackIntoItsClass() throws Exception {
        CastingRequest castingRequest = new CastingRequest();
        castingRequest.setWidth(1080);
        castingRequest.setHeight(2400);
        // Every send goes from client to server. Element 1 of the requestScreencast arguments is
        // the decoded CastingRequest.
        CastingRequest request = (CastingRequest) send(casting(CastingType.CASTING_REQUEST, castingRequest), "requestScreencast")[1];
        assertEquals(1080, request.getWidth());
        assertEquals(2400, request.getHeight());

        CastingResponse agree = new CastingResponse();
        agree.setType(CastingResponseType.AGREE);
        agree.setPort(4321);
        // For an AGREE response the port is passed on as an argument; 4321 is boxed, so it
        // compares equal to the Integer.
        assertEquals(4321, send(casting(CastingType.CASTING_RESPONSE, agree), "agreeCastScreen")[1]);
        CastingResponse refuse = new CastingResponse();
        refuse.setType(CastingResponseType.REFUSE);
        // The same CastingResponse class with type REFUSE reaches a different listener method than
        // AGREE.
        send(casting(CastingType.CASTING_RESPONSE, refuse), "refuseToCastScreen");
        // A close message carries null data, so decoding has to accept a missing payload.
        send(casting(CastingType.CASTING_CLOSE, null), "turnOffScreenCasting");

        PointerChangeInfo pointer = new PointerChangeInfo();
        pointer.setId(3);
        pointer.setX(1.5f);
        pointer.setY(2.5f);
        pointer.setDuration(99L);
        TouchInfo touchInfo = new TouchInfo();
        touchInfo.setTouchType(TouchType.MOVE);
        touchInfo.setPointerChangeInfo(pointer);
        CounterControl<TouchInfo> touch = new CounterControl<>();
        touch.setType(CounterControlType.TOUCH);
        touch.setData(touchInfo);
        // The generic CounterControl payload must come back as a TouchInfo, not as an untyped
        // structure, or this cast fails.
        TouchInfo touched = (TouchInfo) send(touch, "simulationTouch")[0];
        assertEquals(TouchType.MOVE, touched.getTouchType());
        assertEquals(3, touched.getPointerChangeInfo().getId());
        // A delta of 0 asks for an exact match; 1.5 and 2.5 are exact in binary floating point, so
        // an exact round trip is possible.
        assertEquals(1.5f, touched.getPointerChangeInfo().getX(), 0);
        assertEquals(2.5f, touched.getPointerChangeInfo().getY(), 0);
        assertEquals(99L, touched.getPointerChangeInfo().getDuration());
        CounterControl<Integer> back = new CounterControl<>();
        back.setType(CounterControlType.ANDROID);
        back.setData(1);
        // The ANDROID control type sends its Integer payload to androidSystemEvent as element 0.
        assertEquals(1, send(back, "androidSystemEvent")[0]);

        send(new CounterAccusationRequest(), "requestCounterCharge");
        assertEquals(1, ((CounterAccusationResponse) send(new CounterAccusationResponse(1), "counterControlFeedback")[1]).getResult());
        assertEquals(1, ((AntiControlAuthority) send(new AntiControlAuthority(1), "antiControlAuthority")[1]).getResult());

        assertNotNull(send(new TransferFileRequest(), "requestFileTransfer")[1]);
        TransferFileResponse noSpace = new TransferFileResponse();
        noSpace.setResult(2);
        // A TransferFileResponse with result 2 is routed to remoteDeviceOutOfMemory.
        send(noSpace, "remoteDeviceOutOfMemory");
        send(new TransferFileClose(), "closeTransferFile");

        assertNotNull(send(new ScreencastFileRequest(), "requestToSubmitDocuments")[1]);
        ScreencastFileResponse busy = new ScreencastFileResponse();
        busy.setResult(3);
        // A ScreencastFileResponse with result 3 is routed to deviceBusy.
        send(busy, "deviceBusy");
        VideoControl videoControl = new VideoControl();
        videoControl.setId("video-1");
        videoControl.setType(VideoControlType.SEEK_TO);
        videoControl.setData(1500);
        VideoControl control = (VideoControl) send(videoControl, "videoControl")[0];
        assertEquals("video-1", control.getId());
        assertEquals(VideoControlType.SEEK_TO, control.getType());
        // assertEquals on objects also compares types, so the data must come back as an Integer
        // and not as another Number type.
        assertEquals(Integer.valueOf(1500), control.getData());
        send(new ScreencastFileClose(), "closeSubmissionDocument");
    }

    /**
     * Wraps a payload with its CastingType; CASTING_CLOSE passes null as the payload.
     */
    private static CastingData casting(CastingType type, Object data) {
        CastingData castingData = new CastingData();
        castingData.setType(type);
        castingData.setData(data);
        return castingData;
    }

    /**
     * Sends a message as the service does and returns the arguments the peer's listener got.
     */
    private Object[] send(Object message, String method) throws Exception {
        // Writes the object itself, so the client pipeline must encode it into the wire form the
        // server decodes.
        channel.writeAndFlush(message);
        return server.next(method);
    }
}
