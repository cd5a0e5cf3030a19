// Stands in for the native media core (libsshare) on the sending side: frames go to the receiver's media port in YSH framing.
package com.velnotra.host;

import com.velnotra.sshare.core.SShareCore;
import com.velnotra.sshare.core.SShareCoreListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the receiver's media port and writes each frame as an 8-byte YSH header (a flags
 * byte, written 0; 24 bits of info: bit 23 the media type, bit 22 the key-frame flag, bits 0-21
 * the payload length plus the 4 timestamp bytes; a big-endian int32 timestamp in ms) followed by
 * the payload. frame_type holds the media type (0 video, 1 audio) in bit 1 and the key-frame flag
 * in bit 0. The connection state goes to the listener as SSLIB_NETWORK_READY or
 * SSLIB_SHARE_DISCONNECTED. Only the sending calls are provided.
 */
public class YshSShareCore implements SShareCore {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final int MAX_LENGTH = 0x3FFFFF;

    private final SShareCoreListener listener;

    private Socket socket;

    private DataOutputStream out;

    private String peerIp;

    public YshSShareCore(SShareCoreListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized int android_sslib_connect(String peer_ip, int peer_port, int quality_level) {
        close();
        peerIp = peer_ip;
        try {
            socket = new Socket();
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(peer_ip, peer_port), CONNECT_TIMEOUT_MS);
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            close();
            listener.displayStatus(this, SSLIB_SHARE_DISCONNECTED, peer_ip);
            return -1;
        }
        listener.displayStatus(this, SSLIB_NETWORK_READY, peer_ip);
        return 0;
    }

    @Override
    public synchronized int android_sslib_send_data(int frame_type, byte[] bb, int timestamps, int size) {
        if (out == null || size + 4 > MAX_LENGTH) {
            return -1;
        }
        int info = ((frame_type >> 1 & 1) << 23) | ((frame_type & 1) << 22) | (size + 4);
        try {
            out.writeByte(0);
            out.write(info >> 16);
            out.write(info >> 8);
            out.write(info);
            out.writeInt(timestamps);
            out.write(bb, 0, size);
            out.flush();
            return size;
        } catch (IOException e) {
            close();
            listener.displayStatus(this, SSLIB_SHARE_DISCONNECTED, peerIp);
            return -1;
        }
    }

    @Override
    public synchronized void android_sslib_stop_share() {
        close();
    }

    @Override
    public synchronized void android_sslib_stop() {
        close();
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }

    @Override
    public void android_apply_receive_data(byte[] bb, int timestamps, int media_type, int size) {
        throw new UnsupportedOperationException("receiving is MediaTransportServer's part");
    }

    @Override
    public void android_start_av_engine() {
        throw new UnsupportedOperationException("receiving is MediaTransportServer's part");
    }

    @Override
    public void android_stop_av_engine() {
        throw new UnsupportedOperationException("receiving is MediaTransportServer's part");
    }

    @Override
    public void setVideoWindow(Object surfaceView, int sur_width, int sur_height) {
        throw new UnsupportedOperationException("receiving is MediaTransportServer's part");
    }

    @Override
    public int android_sslib_listen(String local_ip, int listen_port) {
        throw new UnsupportedOperationException("receiving is MediaTransportServer's part");
    }

    @Override
    public void setRotationDegrees(int degree) {
        throw new UnsupportedOperationException("receiving is MediaTransportServer's part");
    }
}
