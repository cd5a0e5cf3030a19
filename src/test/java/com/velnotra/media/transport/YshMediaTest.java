/*
 * Starts a receiving MediaTransportServer for the YSH protocol, then a sending core from the YSH
 * factory that connects to it over loopback. Every frame the server hands to either listener is
 * queued as type, key flag, time and payload bytes, and assertFrame takes the frames in arrival
 * order. The tests send video and audio frames, reconnect the sender, and bind a second server to
 * a chosen port to check that its threads end on close.
 */
package com.velnotra.media.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnotra.host.YshSShareCoreFactory;
import com.velnotra.media.transport.data.TransportMediaData;
import com.velnotra.media.transport.data.type.MediaType;
import com.velnotra.sshare.Recorder;
import com.velnotra.sshare.core.SShareCore;
import com.velnotra.sshare.core.SShareCoreFactory;
import com.velnotra.sshare.core.SShareCoreListener;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.EventLoopGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The sending media core writes YSH frames to the receiver's MediaTransportServer on loopback.
 */
public class YshMediaTest {

    // frame_type: media type in bit 1, key-frame flag in bit 0.
    private static final int VIDEO = 0;
    private static final int VIDEO_KEY = 1;
    private static final int AUDIO = 2;

    private final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
    private MediaTransportServer server;
    private SShareCore core;
    private int port;

    @Before
    public void start() throws Exception {
        // The payload is copied into a byte array inside the callback, so the queued entry keeps
        // the bytes whatever happens to the buffer afterwards.
        MediaListener listener = data -> frames.add(new Object[]{data.getType(), data.isKeyFrame(), data.getTime(), ByteBufUtil.getBytes(data.getByteBuf())});
        server = new MediaTransportServer(MediaProtocolType.YSH, 0, listener, listener);
        server.bind();
        // The port actually bound is read back after bind() so the sender can connect to it.
        port = server.getPort();
        SShareCoreFactory.setFactoryClassName(YshSShareCoreFactory.class.getName());
        core = SShareCoreFactory.instance().createSShareCore(new Recorder().of(SShareCoreListener.class, null), "/sdcard/sshare/", "NULL", "127.0.0.1", 0);
        // Setup fails unless connect returns 0.
        assertEquals(0, core.android_sslib_connect("127.0.0.1", port, 1000));
    }

    @After
    public void stop() {
        core.android_sslib_stop_share();
        server.close();
    }

    private void assertFrame(MediaType type, boolean keyFrame, long time, byte[] payload) throws InterruptedException {
        // Waits up to five seconds for the next frame, so a frame that never arrives fails with
        // "no frame" instead of hanging.
        Object[] frame = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull("no frame", frame);
        assertEquals(type, frame[0]);
        assertEquals(keyFrame, frame[1]);
        assertEquals(time, frame[2]);
        assertArrayEquals(payload, (byte[]) frame[3]);
    }

    @Test
    public void framesArriveAsVideoAndAudioWithKeyFlagAndTime() throws Exception {
        byte[] key = {0, 0, 0, 1, 0x40, 1, 2, 3};
        byte[] delta = {0, 0, 0, 1, 2, 9};
        byte[] sound = {(byte) 0xFF, (byte) 0xF1, 0x4C, 0x40, 0x01, 0x1F, (byte) 0xFC, 7};
        // The three frames must arrive in send order with their times and bytes unchanged; audio
        // carries no key flag.
        core.android_sslib_send_data(VIDEO_KEY, key, 1000, key.length);
        core.android_sslib_send_data(VIDEO, delta, 1033, delta.length);
        core.android_sslib_send_data(AUDIO, sound, 1040, sound.length);

        assertFrame(MediaType.VIDEO, true, 1000, key);
        assertFrame(MediaType.VIDEO, false, 1033, delta);
        assertFrame(MediaType.AUDIO, false, 1040, sound);
    }

    @Test
    public void aSenderThatConnectsAgainIsReceivedToo() throws Exception {
        // Stopping and then connecting again on the same core must reach the same server, which
        // keeps listening after the first sender leaves.
        core.android_sslib_stop_share();
        core.android_sslib_connect("127.0.0.1", port, 1000);
        byte[] key = {0, 0, 0, 1, 0x40, 5};
        core.android_sslib_send_data(VIDEO_KEY, key, 2000, key.length);

        assertFrame(MediaType.VIDEO, true, 2000, key);
    }

    @Test
    public void aServerMadeForAPortListensThereAndItsThreadsEndWhenClosed() throws Exception {
        int given;
        // Opening and closing a socket on port 0 finds a port that was free a moment before the
        // new server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            given = free.getLocalPort();
        }
        MediaTransportServer other = new MediaTransportServer(MediaProtocolType.YSH, given, data -> {
        }, data -> {
        });
        // The acceptor group is the parent of the bound channel's event loop; it is kept to check
        // that it terminates.
        EventLoopGroup acceptor = other.bind().channel().eventLoop().parent();
        assertEquals(given, other.getPort());

        other.close();
        // close must shut the acceptor group down within five seconds, or the assertion fails.
        assertTrue(acceptor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
