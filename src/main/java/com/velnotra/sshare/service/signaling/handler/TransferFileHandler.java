/*
 * Carries file-transfer negotiation over the signaling connection. Incoming TransferFileBase
 * messages are unpacked by their type and reported to the BusinessListener. Outgoing request,
 * response and close objects are wrapped in a TransferFileBase inside a SignalingData envelope of
 * type TRANSFER_FILE. When the peer accepts a request with result 0, this side opens a
 * TransferFilesClient to the peer's host on the port named in the response. On the accepting side,
 * a TransferFilesServer is bound before the response goes out, so the response can carry the bound
 * port. Upload and cancel writes never reach the signaling socket; they go to that client, so they
 * depend on an accepted response having created it first.
 */
package com.velnotra.sshare.service.signaling.handler;

import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.CancelTransferFile;
import com.velnotra.sshare.data.SignalingData;
import com.velnotra.sshare.data.TransferFileBase;
import com.velnotra.sshare.data.TransferFileClose;
import com.velnotra.sshare.data.TransferFileRequest;
import com.velnotra.sshare.data.TransferFileResponse;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.type.SignalingType;
import com.velnotra.sshare.data.type.TransferFileType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.transfer.client.TransferFilesClient;
import com.velnotra.sshare.service.transfer.server.TransferFilesServer;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SignalingTcpServer adds a new instance to each accepted channel, so sendNumber and
 * transferFilesClient belong to a single signaling connection.
 */
public class TransferFileHandler extends ChannelDuplexHandler {

    private static final String TAG = "TransferFileHandler";

    /**
     * Holds the next upload id; getAndIncrement hands out 0, 1, 2 and so on, and the cancel path
     * reads get() - 1 to find the latest id.
     */
    private final AtomicInteger sendNumber = new AtomicInteger(0);
    private final BusinessListener businessListener;
    /**
     * Assigned only when the peer answers a request with result 0; a later acceptance replaces it
     * with a new client.
     */
    private TransferFilesClient transferFilesClient;

    public TransferFileHandler(BusinessListener businessListener) {
        this.businessListener = businessListener;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Only TransferFileBase messages are consumed here; any other message is handed to later
        // handlers by the fireChannelRead at the end.
        if (msg instanceof TransferFileBase) {
            // The payload comes in untyped, and convertValue maps it onto the concrete class
            // chosen by the type field.
            ObjectMapper objectMapper = App.getInstance().getObjectMapper();
            final TransferFileBase data = (TransferFileBase) msg;
            switch (data.getType()) {
                case TRANSFER_FILE_REQUEST:
                    businessListener.requestFileTransfer(ctx.channel(), objectMapper.convertValue(data.getData(), TransferFileRequest.class));
                    break;
                case TRANSFER_FILE_RESPONSE:
                    final TransferFileResponse transferFileResponse = objectMapper.convertValue(data.getData(), TransferFileResponse.class);
                    // Result 0 accepts, 2 means the peer's storage is full, 3 means it is busy,
                    // and any other value is treated as a refusal; for example, result 1 reaches
                    // the refuse branch.
                    if (transferFileResponse.getResult() == 0) {
                        // 同意接收
                        businessListener.agreeTransferFile(ctx.channel());
                        // 连接服务端发送文件
                        transferFilesClient = new TransferFilesClient();
                        // The file connection goes to the same host that sent this signaling
                        // response, combined with the port that the peer's file server bound.
                        InetSocketAddress socketAddress = (InetSocketAddress) ctx.channel().remoteAddress();
                        // The connect is asynchronous; the listener runs once the attempt
                        // finishes, whether it succeeded or failed, and only logs.
                        transferFilesClient.connect(socketAddress.getAddress().getHostAddress(), transferFileResponse.getPort())
                                .addListener(new ChannelFutureListener() {
                                    @Override
                                    public void operationComplete(ChannelFuture future) throws Exception {
                                        Log.i(TAG, "文件传输通道建立完毕");
                                    }
                                });
                    } else if (transferFileResponse.getResult() == 2) {
                        // 对方设备已满
                        businessListener.remoteDeviceOutOfMemory(ctx.channel());
                    } else if (transferFileResponse.getResult() == 3) {
                        // 对方设备忙碌
                        businessListener.deviceBusy(ctx.channel());
                    } else {
                        // 拒绝接收文件
                        businessListener.refuseTransferFile(ctx.channel());
                    }
                    break;
                case TRANSFER_FILE_CLOSE:
                    businessListener.closeTransferFile(ctx.channel());
                    break;
            }
            // Returning here stops consumed messages from reaching later handlers; a type not
            // listed in the switch is dropped without a callback.
            return;
        }

        ctx.fireChannelRead(msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Uploads do not go onto the signaling socket: each one is stamped with the next id and
        // handed to the transfer client.
        if (msg instanceof UploadTransferFile) {
            final UploadTransferFile uploadTransferFile = (UploadTransferFile) msg;
            uploadTransferFile.setId(sendNumber.getAndIncrement());
            transferFilesClient.addUploadFile(uploadTransferFile);
            return;
        }

        if (msg instanceof CancelTransferFile) {
            // Cancels the most recently assigned id: after two uploads with ids 0 and 1,
            // sendNumber is 2, so id 1 is cancelled.
            transferFilesClient.cancelFileTransfer(this.sendNumber.get() - 1);
            return;
        }

        if (msg instanceof TransferFileRequest) {
            final TransferFileRequest transferFileRequest = (TransferFileRequest) msg;
            // 给对端发送请求传输文件请求
            final TransferFileBase<TransferFileRequest> transferFileBase = new TransferFileBase<>();
            transferFileBase.setType(TransferFileType.TRANSFER_FILE_REQUEST);
            transferFileBase.setData(transferFileRequest);
            // The envelope is built with msg, and then its data is replaced by the wrapper, so the
            // payload that gets written is the TransferFileBase rather than the bare request.
            SignalingData<Object> data = new SignalingData<>(SignalingType.TRANSFER_FILE, msg);
            data.setData(transferFileBase);
            // ctx.writeAndFlush sends the envelope on toward the handlers added before this one
            // and ties completion to the caller's promise.
            ctx.writeAndFlush(data, promise);
            return;
        }

        if (msg instanceof TransferFileResponse) {
            // 回复发送方的传输文件请求
            final TransferFileResponse transferFileResponse = (TransferFileResponse) msg;

            // On acceptance the reply waits for the bind, because the port sent to the peer is
            // known only after the server is bound.
            if (transferFileResponse.getResult() == 0) {
                //同意接收文件
                final TransferFilesServer transferFilesServer = new TransferFilesServer(new File(Environment.getExternalStorageDirectory(), "Download/Upload" + File.separator + System.currentTimeMillis()), transferFileResponse.getUploadStatusListener());
                transferFilesServer.bind().addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        // The port is read from the bound channel's local address and copied into
                        // the response, so the sender connects to exactly this server.
                        InetSocketAddress localAddress = (InetSocketAddress) future.channel().localAddress();
                        transferFileResponse.setPort(localAddress.getPort());
                        final TransferFileBase<TransferFileResponse> transferFileBase = new TransferFileBase<>();
                        transferFileBase.setType(TransferFileType.TRANSFER_FILE_RESPONSE);
                        transferFileBase.setData(transferFileResponse);
                        SignalingData<Object> data = new SignalingData<>(SignalingType.TRANSFER_FILE, msg);
                        data.setData(transferFileBase);
                        ctx.writeAndFlush(data, promise);
                    }
                });
            } else {
                //未同意接收文件
                final TransferFileBase<TransferFileResponse> transferFileBase = new TransferFileBase<>();
                transferFileBase.setType(TransferFileType.TRANSFER_FILE_RESPONSE);
                transferFileBase.setData(transferFileResponse);
                SignalingData<Object> data = new SignalingData<>(SignalingType.TRANSFER_FILE, msg);
                data.setData(transferFileBase);
                ctx.writeAndFlush(data, promise);
            }
            return;
        }

        if (msg instanceof TransferFileClose) {
            // A close message carries no payload; only its type is sent.
            final TransferFileBase<Void> transferFileBase = new TransferFileBase<>();
            transferFileBase.setType(TransferFileType.TRANSFER_FILE_CLOSE);
            SignalingData<Object> data = new SignalingData<>(SignalingType.TRANSFER_FILE, msg);
            data.setData(transferFileBase);
            ctx.writeAndFlush(data, promise);
            return;
        }

        // Any other message passes through unchanged and is flushed.
        ctx.writeAndFlush(msg, promise);
    }
}
