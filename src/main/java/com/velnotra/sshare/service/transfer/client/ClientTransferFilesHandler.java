/*
 * Sends files over the dedicated transfer connection. addUploadFile records a task under its id
 * and announces it to the server as JSON in a TRANSFER_START frame. A TRANSFER_START reply with
 * result 0 moves the task into a blocking queue, which a background thread started in
 * channelActive drains. For each file that thread writes FILE_START with the MD5, FILE_CONTENT
 * chunks of up to 5 KB, and then FILE_END or TRANSFER_CANCEL, followed by TRANSFER_END for a task
 * that was not cancelled. The sending map is shared by that thread, the event loop and callers of
 * cancelFileTransfer; it marks tasks as cancelled, and the thread checks it between chunks.
 */
package com.velnotra.sshare.service.transfer.client;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.TransferFilesByteBufData;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.type.TransferFilesByteBufType;
import com.velnotra.sshare.service.transfer.UploadProgressListener;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/***
 * 客户端传输文件处理器
 */
public class ClientTransferFilesHandler extends ChannelDuplexHandler {
    private static final String TAG = "ClientTransferFilesHandler";

    // 每次读取文件内容长度
    private static final int CHUNK_SIZE = 5 * 1024;
    // 上传文件任务集合
    private final Map<Integer, UploadTransferFile> uploadTransferFileMap = new HashMap<>();
    // 上传文件任务阻塞队列
    private final LinkedBlockingQueue<UploadTransferFile> uploadTransferFileLinkedBlockingQueue = new LinkedBlockingQueue<>();
    // 各任务是否仍在发送（false表示已取消）
    private final Map<Integer, Boolean> sending = new HashMap<>();
    /**
     * Cleared by handlerRemoved; the upload loop and the wait for writability both check it, so
     * the thread stops after its current poll or wait.
     */
    private boolean isUpload = true;
    /**
     * Set in channelActive and used by every send, so addUploadFile needs the connection to be
     * active first.
     */
    private Channel channel;
    private final ObjectMapper objectMapper = App.getInstance().getObjectMapper();

    // 文件上传线程
    private class UploadFileRunnable implements Runnable {
        @Override
        public void run() {
            // The 5-second poll timeout lets the loop come back to this check even when no task
            // arrives.
            while (isUpload) {
                try {
                    // 5秒内取不到值返回null，让while循环可以有运行到检测上传状态的机会
                    final UploadTransferFile uploadTransferFile = uploadTransferFileLinkedBlockingQueue.poll(5, TimeUnit.SECONDS);
                    if (uploadTransferFile != null) {
                        final UploadProgressListener uploadProgressListener = uploadTransferFile.getUploadProgressListener();
                        final List<TransferFile> transferFiles = uploadTransferFile.getTransferFiles();
                        //回调
                        if (uploadProgressListener != null) {
                            // onStart receives the number of files in the task.
                            uploadProgressListener.onStart(transferFiles.size());
                        }

                        // 获取这个文件上传ID的状态，如果没有这个ID则放入集合属于正在传输
                        synchronized (sending) {
                            // A value is added only if none exists. If cancelFileTransfer already
                            // stored false for this id, the cancellation stands: each file then
                            // sends FILE_START and immediately TRANSFER_CANCEL, with no content.
                            if (!sending.containsKey(uploadTransferFile.getId())) {
                                sending.put(uploadTransferFile.getId(), true);
                            }
                        }

                        // The total uses each TransferFile's declared size, not lengths read from
                        // disk; for example, files of 3000 and 7000 bytes give a contentSize of
                        // 10000.
                        long contentSize = transferFiles.stream().mapToLong(TransferFile::getSize).sum();
                        long uploadedSize = 0;

                        // 开始上传文件
                        for (int i = 0; i < transferFiles.size(); i++) {
                            // uploadedSize is passed through each call and comes back as the
                            // running total, so progress accumulates across files.
                            final TransferFile transferFile = transferFiles.get(i);
                            // 获取当前上传进度的文件已上传的总大小
                            uploadedSize = uploadFile(uploadTransferFile.getId(), transferFile, uploadTransferFile.getUploadProgressListener(), i + 1, transferFiles.size(), contentSize, uploadedSize);
                        }

                        // A task counts as finished only if it was never cancelled; a cancelled
                        // task sends no TRANSFER_END and gets no onDone.
                        if (sending.get(uploadTransferFile.getId())) {
                            // 代表文件传输完成
                            final TransferFilesByteBufData transferFilesByteBufData = new TransferFilesByteBufData();
                            transferFilesByteBufData.setType(TransferFilesByteBufType.TRANSFER_END);
                            channel.writeAndFlush(transferFilesByteBufData);
                            if (uploadTransferFile.getUploadProgressListener() != null) {
                                uploadTransferFile.getUploadProgressListener().onDone(null);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        super.handlerRemoved(ctx);
        isUpload = false;
        // Only tasks still in the map are notified, meaning those announced but not yet answered;
        // queued or running tasks were removed by the TRANSFER_START reply.
        uploadTransferFileMap.values().forEach(uploadTransferFile -> uploadTransferFile.getUploadProgressListener().onDiscontinue());
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Must be set before the thread starts, because the thread writes to this channel.
        this.channel = ctx.channel();

        // 开启一个文件上传线程
        new Thread(new UploadFileRunnable()).start();

        ctx.fireChannelActive();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof TransferFilesByteBufData) {
            final TransferFilesByteBufData data = (TransferFilesByteBufData) msg;
            final TransferFilesByteBufType type = data.getType();

            switch (type) {
                case TRANSFER_START:
                    final ByteBuf transferStart = data.getData();
                    // The reply holds one result byte followed by a 4-byte task id, read in that
                    // order.
                    final byte transferResult = transferStart.readByte();
                    final int taskId = transferStart.readInt();
                    // The task is removed whether it is accepted or refused, so handlerRemoved
                    // does not report it later.
                    final UploadTransferFile uploadTransferFile = uploadTransferFileMap.remove(taskId);
                    if (transferResult == 0) {
                        // 把这个任务放入阻塞队列，让线程去取出来执行
                        uploadTransferFileLinkedBlockingQueue.offer(uploadTransferFile);
                    } else {
                        // 对端拒绝接收文件（1 拒绝，2 空间不足）
                        uploadTransferFile.getUploadProgressListener().transmissionRefused(transferResult);
                    }
                    break;
                case TRANSFER_CANCEL:
                    // 服务端取消了传输客户端的文件任务
                    final ByteBuf transferCancel = data.getData();
                    synchronized (sending) {
                        // The id that the server cancelled is flagged false; the upload thread
                        // notices this at its next check between chunks.
                        sending.put(transferCancel.readInt(), false);
                    }
                    break;
            }
        }
        // Every message, including those handled above, is still passed on.
        ctx.fireChannelRead(msg);
    }

    /**
     * 添加要上传的文件任务
     *
     * @param uploadTransferFile 上传文件任务实体
     */
    public void addUploadFile(UploadTransferFile uploadTransferFile) {
        // The task is stored before it is announced, so the reply's task id can find it.
        uploadTransferFileMap.put(uploadTransferFile.getId(), uploadTransferFile);
        try {
            // 把要上传的任务发送服务端
            uploadFileStart(uploadTransferFile);
        } catch (JsonProcessingException e) {
            // On a serialization failure the error is only logged, and the task stays in the map
            // without being announced.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 取消文件的传输
     *
     * @param fileId 文件ID
     */
    public void cancelFileTransfer(final Integer fileId) {
        synchronized (sending) {
            // This only sets a flag; a running upload stops at its next check, and uploadFile then
            // sends TRANSFER_CANCEL.
            sending.put(fileId, false);
        }
    }

    /**
     * 发送对端 有上传文件任务
     */
    private void uploadFileStart(UploadTransferFile uploadTransferFile) throws JsonProcessingException {
        TransferFilesByteBufData transferFilesByteBufData = new TransferFilesByteBufData();
        transferFilesByteBufData.setType(TransferFilesByteBufType.TRANSFER_START);
        // The whole task is serialized to JSON and sent as UTF-8 bytes.
        transferFilesByteBufData.setData(Unpooled.wrappedBuffer(objectMapper.writeValueAsString(uploadTransferFile).getBytes(StandardCharsets.UTF_8)));
        channel.writeAndFlush(transferFilesByteBufData);
    }

    /**
     * 上传单个文件
     */
    private long uploadFile(int id, TransferFile transferFile, UploadProgressListener uploadProgressListener, int current, int fileCount, long contentSize, long uploadedSize) {
        // 发送文件头信息
        sendFileStart(transferFile.getMd5());
        // 发送文件内容
        long newUploadedSize = sendContent(id, transferFile, uploadProgressListener, current, fileCount, contentSize, uploadedSize);

        // The loop in run goes on to later files of a cancelled task, so each of them also sends
        // FILE_START followed by TRANSFER_CANCEL.
        if (sending.get(id)) {
            // 发送文件结束
            sendEnd();
        } else {
            // 发送取消发送文件
            sendCancel(id);
        }

        return newUploadedSize;
    }

    private void sendCancel(final int id) {
        final TransferFilesByteBufData transferFilesByteBufData = new TransferFilesByteBufData();
        transferFilesByteBufData.setType(TransferFilesByteBufType.TRANSFER_CANCEL);
        // Four bytes hold the task id as a single int.
        final ByteBuf buffer = Unpooled.buffer(4);
        buffer.writeInt(id);
        transferFilesByteBufData.setData(buffer);
        channel.writeAndFlush(transferFilesByteBufData);
    }

    /*
    文件发送结束
     */
    private void sendEnd() {
        TransferFilesByteBufData transferFilesByteBufData = new TransferFilesByteBufData();
        transferFilesByteBufData.setType(TransferFilesByteBufType.FILE_END);
        channel.writeAndFlush(transferFilesByteBufData);
    }

    /*
    发送文件内容
     */
    private long sendContent(int id, TransferFile transferFile, UploadProgressListener uploadProgressListener, int current, int fileCount, long contentSize, long uploadedSize) {
        // If the file cannot be opened or read, the error is logged and the total so far is
        // returned; uploadFile then carries on as normal.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(new File(transferFile.getPath()), "r")) {
            byte[] bytes = new byte[CHUNK_SIZE];
            Boolean keepSending = sending.get(id);
            // The length comes from the file on disk, not from the TransferFile's declared size.
            long fileLength = randomAccessFile.length();
            int sentLength = 0;

            while (keepSending) {
                // isWritable turns false once queued writes pass the high water mark set in
                // TransferFilesClient; the thread then sleeps 2 seconds instead of adding more
                // data.
                if (!channel.isWritable()) {
                    try {
                        // 通道不可写时休眠2秒
                        Thread.sleep(2000);
                    } catch (InterruptedException ignored) {
                    }
                    // 连接已关闭则停止该任务，并重新检查是否已取消
                    if (!isUpload) {
                        // If the handler was removed during the wait, the task is marked cancelled
                        // so this loop ends.
                        cancelFileTransfer(id);
                    }
                    keepSending = sending.get(id);
                    continue;
                }

                // 文件已全部发送
                if ((int) (fileLength - sentLength) == 0) {
                    break;
                }

                int len = randomAccessFile.read(bytes);
                uploadedSize += len;
                sentLength += len;
                // The bytes are copied into a new buffer because the array is reused for the next
                // read.
                ByteBuf byteBuf = Unpooled.directBuffer(len);
                byteBuf.writeBytes(bytes, 0, len);
                TransferFilesByteBufData transferFilesByteBufData = new TransferFilesByteBufData();
                transferFilesByteBufData.setType(TransferFilesByteBufType.FILE_CONTENT);
                transferFilesByteBufData.setData(byteBuf);
                channel.writeAndFlush(transferFilesByteBufData);

                if (uploadProgressListener != null) {
                    uploadProgressListener.onProgress(fileCount, current, contentSize, uploadedSize);
                }

                // The flag is read again after every chunk, so a cancel takes effect within one
                // chunk.
                keepSending = sending.get(id);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The running total goes back to the caller and becomes the starting uploadedSize for the
        // next file.
        return uploadedSize;
    }

    /*
    文件发送开始
     */
    private void sendFileStart(String md5) {
        ByteBuf md5Buf = Unpooled.wrappedBuffer(md5.getBytes(StandardCharsets.UTF_8));
        ByteBuf byteBuf = Unpooled.buffer(4 + md5Buf.readableBytes() + 4);
        // The payload is a 4-byte length followed by the MD5 as UTF-8 bytes.
        byteBuf.writeInt(md5Buf.readableBytes());
        byteBuf.writeBytes(md5Buf);
        TransferFilesByteBufData transferFilesByteBufData = new TransferFilesByteBufData();
        transferFilesByteBufData.setType(TransferFilesByteBufType.FILE_START);
        transferFilesByteBufData.setData(byteBuf);
        channel.writeAndFlush(transferFilesByteBufData);
    }
}
