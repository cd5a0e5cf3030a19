/*
 * Handles document screencasting over the signaling link and the separate channel that carries the
 * files. Inbound ScreencastFile messages are dispatched by type to BusinessListener. An accepting
 * response opens a TransferFilesClient to the peer, and a close message shuts it and empties the
 * cache. Outbound requests, responses, video controls and close notices are wrapped as
 * SignalingData of type SCREENCAST_FILE, while uploads and cancels go to the TransferFilesClient.
 * Writing an accepting response first binds a TransferFilesServer that saves received files under
 * the cache, and only then sends its port.
 */
package com.velnotra.sshare.service.signaling.handler;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.CancelDocumentScreenTransferFile;
import com.velnotra.sshare.data.DocumentScreenUpload;
import com.velnotra.sshare.data.ScreencastFile;
import com.velnotra.sshare.data.ScreencastFileClose;
import com.velnotra.sshare.data.ScreencastFileRequest;
import com.velnotra.sshare.data.ScreencastFileResponse;
import com.velnotra.sshare.data.SignalingData;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.VideoControl;
import com.velnotra.sshare.data.type.ScreencastFileType;
import com.velnotra.sshare.data.type.SignalingType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.service.transfer.client.TransferFilesClient;
import com.velnotra.sshare.service.transfer.server.TransferFilesServer;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreencastFileHandler extends ChannelDuplexHandler {

    private static final String TAG = "ScreencastFileHandler";

    private final BusinessListener businessListener;
    /**
     * Created when the peer accepts a request; upload and cancel writes dereference it, and both
     * close paths shut it when present.
     */
    private TransferFilesClient transferFilesClient;
    /**
     * Source of upload ids: each upload takes the current value and advances it, so the latest
     * upload's id is always one less than the counter.
     */
    private final AtomicInteger sendNumber = new AtomicInteger(0);
    /**
     * Cache subdirectory for received screencast files; each accepted transfer gets its own folder
     * inside it.
     */
    String dataDirectory = App.getContext().getCacheDir().getAbsolutePath() + File.separator + "screencast";

    public ScreencastFileHandler(BusinessListener businessListener) {
        this.businessListener = businessListener;
        File file = new File(dataDirectory);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        // A handler is built per channel, so every new connection first empties whatever earlier
        // sessions left in this directory.
        deleteScreencastFile();
    }

    private void deleteScreencastFile() {
        File file = new File(dataDirectory);
        File[] files = file.listFiles();
        if (files != null) {
            for (File value : files) {
                deleteDirectory(value);
            }
        }
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories; a failed delete is
     * ignored.
     */
    private void deleteDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File value : files) {
                    deleteDirectory(value);
                }
            }
        }
        file.delete();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only ScreencastFile messages are handled; other messages are not passed on from here.
        if (msg instanceof ScreencastFile) {
            ObjectMapper objectMapper = App.getInstance().getObjectMapper();
            ScreencastFile screencastFile = (ScreencastFile) msg;
            switch (screencastFile.getType()) {
                case SCREENCAST_FILE_REQUEST: {
                    ScreencastFileRequest screencastFileRequest = objectMapper.convertValue(screencastFile.getData(), ScreencastFileRequest.class);
                    businessListener.requestToSubmitDocuments(ctx.channel(),screencastFileRequest);
                    break;
                }
                case SCREENCAST_FILE_RESPONSE: {
                    ScreencastFileResponse screencastFileResponse = objectMapper.convertValue(screencastFile.getData(), ScreencastFileResponse.class);
                    // Result codes: 0 means accepted, 2 means the peer is out of memory and 3
                    // means the peer is busy. Any other value, for example 1, counts as a refusal.
                    if (screencastFileResponse.getResult() == 0) {
                        businessListener.agreeScreencastFile(ctx.channel());
                        // 同意接收
                        transferFilesClient = new TransferFilesClient();
                        // Files go to the same host as the signaling channel, at the port named in
                        // the response.
                        InetSocketAddress socketAddress = (InetSocketAddress) ctx.channel().remoteAddress();
                        // The listener only logs, and runs whether the connect attempt succeeded
                        // or failed.
                        transferFilesClient.connect(socketAddress.getAddress().getHostAddress(), screencastFileResponse.getPort()).addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {
                                Log.i(TAG, "文件传输通道建立完毕");
                            }
                        });
                    } else if (screencastFileResponse.getResult() == 2){
                        businessListener.remoteDeviceOutOfMemory(ctx.channel());
                    } else if (screencastFileResponse.getResult() == 3) {
                        businessListener.deviceBusy(ctx.channel());
                    } else {
                        businessListener.refuseScreencastFile(ctx.channel());
                    }
                    break;
                }
                case SCREENCAST_FILE_CLOSE: {
                    // 关闭传输通道
                    if (transferFilesClient != null) {
                        transferFilesClient.close();
                    }
                    // 关闭文件展示
                    businessListener.closeSubmissionDocument();
                    // Shown documents are closed before their cached files are removed.
                    deleteScreencastFile();
                    break;
                }
                case VIDEO_CONTROL: {
                    VideoControl videoControl = objectMapper.convertValue(screencastFile.getData(), VideoControl.class);
                    businessListener.videoControl(videoControl);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // The order of checks decides the route. Signaling messages are wrapped and written
        // onward, uploads and cancels go to the file client, and anything unmatched continues
        // through super.write.
        if (msg instanceof VideoControl) {
            // 转成SignalingData
            ScreencastFile<VideoControl> screencastFile = new ScreencastFile<>();
            screencastFile.setType(ScreencastFileType.VIDEO_CONTROL);
            screencastFile.setData((VideoControl) msg);
            SignalingData signalingData = new SignalingData();
            signalingData.setType(SignalingType.SCREENCAST_FILE);
            signalingData.setData(screencastFile);
            ctx.writeAndFlush(signalingData, promise);
        } else if (msg instanceof DocumentScreenUpload) {
            // 传输文件
            DocumentScreenUpload upload = (DocumentScreenUpload) msg;
            UploadTransferFile uploadTransferFiles = new UploadTransferFile();
            // getAndIncrement hands out 0, 1, 2 and so on, one id per upload; each upload carries
            // one file and the caller's progress listener.
            uploadTransferFiles.setId(sendNumber.getAndIncrement());
            uploadTransferFiles.setTransferFiles(Collections.singletonList(upload.getTransferFile()));
            uploadTransferFiles.setUploadProgressListener(upload.getUploadProgressListener());
            transferFilesClient.addUploadFile(uploadTransferFiles);
        } else if (msg instanceof CancelDocumentScreenTransferFile) {
            // Cancels the most recent upload: after uploads with ids 0 and 1 the counter is 2, so
            // id 1 is cancelled.
            transferFilesClient.cancelFileTransfer(sendNumber.get() - 1);
        } else if (msg instanceof ScreencastFileClose) {
            // The local file channel is shut and the peer is told to close before the cache is
            // emptied, matching what the receiving side does on SCREENCAST_FILE_CLOSE.
            if (transferFilesClient != null) {
                transferFilesClient.close();
            }
            SignalingData signalingData = new SignalingData();
            ScreencastFile screencastFile = new ScreencastFile();
            screencastFile.setType(ScreencastFileType.SCREENCAST_FILE_CLOSE);
            signalingData.setType(SignalingType.SCREENCAST_FILE);
            signalingData.setData(screencastFile);
            ctx.writeAndFlush(signalingData, promise);
            deleteScreencastFile();
        } else if (msg instanceof ScreencastFileRequest) {
            ScreencastFileRequest screencastFileRequest = (ScreencastFileRequest) msg;
            ScreencastFile<ScreencastFileRequest> screencastFile = new ScreencastFile<>();
            screencastFile.setType(ScreencastFileType.SCREENCAST_FILE_REQUEST);
            screencastFile.setData(screencastFileRequest);
            SignalingData signalingData = new SignalingData();
            signalingData.setType(SignalingType.SCREENCAST_FILE);
            signalingData.setData(screencastFile);
            ctx.writeAndFlush(signalingData, promise);
        } else if (msg instanceof ScreencastFileResponse) {
            ScreencastFileResponse screencastFileResponse = (ScreencastFileResponse) msg;
            if (screencastFileResponse.getResult() == 0) {
                // 同意接收，绑定一个端口
                TransferFilesServer transferFilesServer = new TransferFilesServer(new File(dataDirectory + File.separator + System.currentTimeMillis()), (uploadTransferFile, uploadCallBack) -> {
                    uploadCallBack.allow(new UploadProgressListener() {
                        @Override
                        public void transmissionRefused(int result) {

                        }

                        @Override
                        public void onStart(int total) {

                        }

                        @Override
                        public void onProgress(int fileCount, int current, long contentSize, long uploadedSize) {

                        }

                        @Override
                        public void onDiscontinue() {

                        }

                        @Override
                        public void onDone(List<TransferFile> transferFiles) {
                            businessListener.screencastDocumentDisplay(transferFiles);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                });
                // The response waits for the bind so it can carry the real local port; the
                // outbound promise completes only with this later write.
                transferFilesServer.bind().addListener((ChannelFutureListener) f -> {
                    InetSocketAddress socketAddress = (InetSocketAddress) f.channel().localAddress();
                    screencastFileResponse.setPort(socketAddress.getPort());
                    ScreencastFile<ScreencastFileResponse> screencastFile = new ScreencastFile<>();
                    screencastFile.setType(ScreencastFileType.SCREENCAST_FILE_RESPONSE);
                    screencastFile.setData(screencastFileResponse);
                    SignalingData signalingData = new SignalingData();
                    signalingData.setType(SignalingType.SCREENCAST_FILE);
                    signalingData.setData(screencastFile);
                    ctx.writeAndFlush(signalingData, promise);
                });
            } else {
                // A response that does not accept needs no server and is sent as it is.
                ScreencastFile<ScreencastFileResponse> screencastFile = new ScreencastFile<>();
                screencastFile.setType(ScreencastFileType.SCREENCAST_FILE_RESPONSE);
                screencastFile.setData(screencastFileResponse);
                SignalingData signalingData = new SignalingData();
                signalingData.setType(SignalingType.SCREENCAST_FILE);
                signalingData.setData(screencastFile);
                ctx.writeAndFlush(signalingData, promise);
            }
        } else {
            super.write(ctx, msg, promise);
        }
    }
}
