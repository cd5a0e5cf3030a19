/*
 * Receives one batch of files over a connection as a sequence of typed frames and writes them into
 * the save directory. A TRANSFER_START frame carries a JSON batch description and is answered once
 * the listener's callback decides. FILE_START, FILE_CONTENT and FILE_END then open, fill and close
 * one file at a time, matched to the batch by MD5; TRANSFER_END reports the saved paths and
 * TRANSFER_CANCEL deletes the batch. The fields carry this state from frame to frame, so frames
 * have to arrive in that order, and handlerRemoved cleans up when the connection goes away.
 */
package com.velnotra.sshare.service.transfer.server;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnotra.sshare.application.App;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.TransferFilesByteBufData;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.data.type.TransferFilesByteBufType;
import com.velnotra.sshare.service.transfer.UploadProgressListener;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ServerTransferFilesHandler extends ChannelDuplexHandler {

    private static final String TAG = "ServerTransferFilesHandler";
    //TRANSFER_START
    private ServerTransferFilesHandler.UploadStatusListener uploadStatusListener;
    private File saveFile;
    /**
     * Set by allow(); while it is non-null, progress is reported and closing the connection
     * reports onDiscontinue.
     */
    private UploadProgressListener uploadProgressListener;
    private UploadTransferFile uploadTransferFile;
    /**
     * Batch-wide byte counts, kept only while a progress listener is set.
     */
    private long total=0;
    private long current=0;

    //FILE_START
    private int currentFileNumber=0;
    private TransferFile transferFile;
    /**
     * Non-null only while a file is being written, so handlerRemoved deletes only an unfinished
     * file.
     */
    private File file;
    private FileOutputStream fileOutputStream;

    public ServerTransferFilesHandler(File saveFile, ServerTransferFilesHandler.UploadStatusListener uploadStatusListener) {
        this.saveFile = saveFile;
        this.uploadStatusListener=uploadStatusListener;
        if (!saveFile.isDirectory()){
            saveFile.mkdirs();
        }

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof TransferFilesByteBufData){
            ObjectMapper objectMapper = App.getInstance().getObjectMapper();
            TransferFilesByteBufData transferFilesByteBufData = (TransferFilesByteBufData) msg;
            switch (transferFilesByteBufData.getType()){
                case TRANSFER_START:
                    // The payload is UTF-8 JSON describing the batch: its id and its files with
                    // name, size and MD5.
                    byte[] bytes = ByteBufUtil.getBytes(transferFilesByteBufData.getData());
                    UploadTransferFile requestFile = objectMapper.readValue(new String(bytes, StandardCharsets.UTF_8),UploadTransferFile.class);
                    this.uploadTransferFile = requestFile;
                    // The reply waits for the listener. Each callback sends a 5-byte
                    // TRANSFER_START payload: a status byte (0 allow, 1 refuse, 2 not enough
                    // storage), then the batch id.
                    uploadStatusListener.requestTransfer(requestFile, new ServerTransferFilesHandler.UploadCallBack() {
                        @Override
                        public void allow(UploadProgressListener listener) {
                            uploadProgressListener=listener;
                            if (uploadProgressListener!=null){
                                uploadProgressListener.onStart(uploadTransferFile.getTransferFiles().size());
                                // Example: two files of 100 and 50 bytes give a total of 150.
                                total = uploadTransferFile.getTransferFiles().stream().mapToLong(TransferFile::getSize).sum();
                            }
                            TransferFilesByteBufData responseData = new TransferFilesByteBufData();
                            responseData.setType(TransferFilesByteBufType.TRANSFER_START);
                            ByteBuf data = Unpooled.buffer(5);
                            data.writeByte(0);
                            data.writeInt(uploadTransferFile.getId());
                            responseData.setData(data);
                            ctx.channel().writeAndFlush(responseData);
                        }
                        @Override
                        public void refuse() {
                            TransferFilesByteBufData responseData = new TransferFilesByteBufData();
                            responseData.setType(TransferFilesByteBufType.TRANSFER_START);
                            ByteBuf data = Unpooled.buffer(5);
                            data.writeByte(1);
                            data.writeInt(uploadTransferFile.getId());
                            responseData.setData(data);
                            ctx.channel().writeAndFlush(responseData);
                        }

                        @Override
                        public void notEnoughStorage() {
                            TransferFilesByteBufData responseData = new TransferFilesByteBufData();
                            responseData.setType(TransferFilesByteBufType.TRANSFER_START);
                            ByteBuf data = Unpooled.buffer(5);
                            data.writeByte(2);
                            data.writeInt(uploadTransferFile.getId());
                            responseData.setData(data);
                            ctx.channel().writeAndFlush(responseData);
                        }
                    });
                    break;
                case FILE_START:
                    ByteBuf fileStartBuf = transferFilesByteBufData.getData();
                    // FILE_START payload: a four-byte length followed by that many bytes of UTF-8
                    // MD5 text.
                    ByteBuf md5Buf = fileStartBuf.readBytes(fileStartBuf.readInt());
                    String md5 = md5Buf.toString(StandardCharsets.UTF_8);
                    //按md5查找对应的文件
                    transferFile = uploadTransferFile.getTransferFiles().stream().filter(item -> item.getMd5().equals(md5)).findAny().orElse(null);
                    if (transferFile ==null){
                        ctx.channel().close();
                        return;
                    }
                    // The name comes from the sender, so the resolved path must lie inside the
                    // save directory before anything is created.
                    File target = new File(saveFile.getAbsolutePath() + File.separator + transferFile.getName());
                    if (!isInSaveFile(target)){
                        ctx.channel().close();
                        return;
                    }
                    file = target;
                    // createNewFile leaves an existing file in place, but the FileOutputStream
                    // then truncates it.
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    break;
                case FILE_CONTENT:
                    byte[] content = ByteBufUtil.getBytes(transferFilesByteBufData.getData());
                    // Chunks are appended to the stream opened by the last FILE_START.
                    fileOutputStream.write(content);
                    if (uploadProgressListener!=null){
                        current+=content.length;
                        // currentFileNumber counts finished files, so adding one gives the 1-based
                        // number of the current file; 30 bytes into the second of files sized 100
                        // and 50, this reports 2 files, file 2, total 150, current 130.
                        uploadProgressListener.onProgress(uploadTransferFile.getTransferFiles().size(),currentFileNumber+1,total,current);
                    }
                    break;
                case FILE_END:
                    try {
                        // Close errors are ignored; clearing file marks it complete, so
                        // handlerRemoved leaves it alone.
                        fileOutputStream.close();
                    }catch (Exception e){}
                    fileOutputStream=null;
                    file=null;
                    currentFileNumber++;
                    break;
                case TRANSFER_END:
                    if (uploadProgressListener!=null){
                        List<TransferFile> transferFiles = uploadTransferFile.getTransferFiles();
                        // Paths are rebuilt from the save directory and each name, the same way
                        // FILE_START built them.
                        transferFiles.stream().forEach(item-> item.setAbsolutePath(saveFile.getAbsolutePath() + File.separator + item.getName()));
                        uploadProgressListener.onDone(transferFiles);
                        // 已完成的传输在连接关闭时不再报告中断
                        uploadProgressListener = null;
                    }
                    Log.i(TAG, "文件传输完毕关闭连接");
                    break;
                case TRANSFER_CANCEL:
                    try {
                        fileOutputStream.close();
                    }catch (Exception e){}
                    fileOutputStream=null;
                    file=null;
                    // The payload is the batch id; only a matching id deletes files, and only
                    // those inside the save directory, including files not yet received.
                    int id = transferFilesByteBufData.getData().readInt();
                    if (id == uploadTransferFile.getId()){
                        for (TransferFile batchFile : uploadTransferFile.getTransferFiles()) {
                            file = new File(saveFile.getAbsolutePath() + File.separator + batchFile.getName());
                            try {
                                if (isInSaveFile(file)){
                                    file.delete();
                                }
                            }catch (Exception e){
                                Log.e(TAG,e.getMessage(),e);
                            }
                        }
                    }
                    if (uploadProgressListener!=null){
                        uploadProgressListener.cancel();
                    }
                    break;
                default:
                    break;
            }
        }else{
            ctx.fireChannelRead(msg);
        }
    }

    /**
     * Runs as the handler leaves the pipeline when the connection closes; an unfinished batch is
     * reported as discontinued and a partly written file is removed.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        if (uploadProgressListener!=null){
            uploadProgressListener.onDiscontinue();
        }
        if (file!=null){
            file.delete();
        }
        try {
            if (fileOutputStream!=null){
                fileOutputStream.close();
            }
        }catch (Exception e){

        }
    }

    /**
     * Canonical paths resolve '..' and symlinks; the trailing separator stops a sibling such as
     * /data/save2 from matching /data/save. Example: name '../x' resolves to /data/x, so the
     * result is false, and the directory itself is also rejected.
     */
    private boolean isInSaveFile(File target) throws IOException {
        String base = saveFile.getCanonicalPath();
        if (!base.endsWith(File.separator)){
            base += File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Called once per TRANSFER_START; the sender gets a reply only when one of the callback
     * methods is called.
     */
    public interface UploadStatusListener {
        void requestTransfer(UploadTransferFile uploadTransferFile,ServerTransferFilesHandler.UploadCallBack callBack);
    }

    /**
     * Each method sends the status reply; only allow() also sets up progress reporting.
     */
    public interface UploadCallBack {
        void allow(UploadProgressListener listener);
        void refuse();
        void notEnoughStorage();
    }
}
