package com.velnotra.sshare.service;

import com.velnotra.sshare.data.AntiControlAuthority;
import com.velnotra.sshare.data.CastingRequest;
import com.velnotra.sshare.data.CounterAccusationResponse;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.ScreencastFileRequest;
import com.velnotra.sshare.data.TouchInfo;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.TransferFileRequest;
import com.velnotra.sshare.data.VideoControl;
import com.velnotra.sshare.data.type.ConnectionType;

import io.netty.channel.Channel;

import java.util.List;

/**
 * What the signalling handlers report from a remote device; called on the connection's Netty
 * thread.
 */
public interface BusinessListener {

    /**
     * This device's info, sent to every peer.
     */
    DeviceInfo getDeviceInfo();

    /**
     * Takes the same four arguments as removeDeviceInfo, so an implementation can match a
     * connection's start and end by channel.
     */
    void connectDeviceInfo(ConnectionType connectionType, DeviceInfo localDeviceInfo, DeviceInfo remoteDeviceInfo, Channel channel);

    /**
     * The connection is gone or broken; remoteDeviceInfo is null if it never said who it is.
     */
    void removeDeviceInfo(ConnectionType connectionType, DeviceInfo localDeviceInfo, DeviceInfo remoteDeviceInfo, Channel channel);

    void initNsdService();

    /**
     * Calls that carry a Channel identify the peer by its connection, so an answer can go back on
     * that same channel.
     */
    void requestScreencast(Channel channel, CastingRequest castingRequest);

    /**
     * The peer accepted this device's cast and listens for media on port.
     */
    void agreeCastScreen(Channel channel, int port);

    void refuseToCastScreen(Channel channel);

    void deviceBusy(Channel channel);

    /**
     * This method, simulationTouch, androidSystemEvent, closeSubmissionDocument and videoControl
     * carry no Channel, so the implementation cannot tell from the call which peer sent them.
     */
    void turnOffScreenCasting();

    void simulationTouch(TouchInfo touchInfo);

    /**
     * 0 home, 1 back, 2 recent apps.
     */
    void androidSystemEvent(Integer androidSystemEvent);

    void cancelScreencast(Channel channel);

    void requestCounterCharge(Channel channel);

    void counterControlFeedback(Channel channel, CounterAccusationResponse counterAccusationResponse);

    void antiControlAuthority(Channel channel, AntiControlAuthority antiControlAuthority);

    void requestFileTransfer(Channel channel, TransferFileRequest transferFileRequest);

    void agreeTransferFile(Channel channel);

    void remoteDeviceOutOfMemory(Channel channel);

    void refuseTransferFile(Channel channel);

    void closeTransferFile(Channel channel);

    void requestToSubmitDocuments(Channel channel, ScreencastFileRequest screencastFileRequest);

    void agreeScreencastFile(Channel channel);

    void refuseScreencastFile(Channel channel);

    void closeSubmissionDocument();

    void videoControl(VideoControl videoControl);

    /**
     * A received document batch is complete and saved.
     */
    void screencastDocumentDisplay(List<TransferFile> transferFiles);
}
