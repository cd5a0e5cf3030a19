package com.velnotra.sshare.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.velnotra.sshare.service.transfer.server.ServerTransferFilesHandler;

/**
 * Reply to a file-transfer request: 0 accepted, 1 refused, 2 no space, 3 busy; on acceptance the
 * port to send to. Same shape as {@link ScreencastFileResponse}.
 */
public class TransferFileResponse {

    // 对方是否能够接收
    private Integer result;

    // 端口，接收文件的端口
    private Integer port;

    // 是否支持 断点续传
    private boolean resume = false;

    // 是否使用 SSL
    private boolean ssl = false;

    /**
     * Local callback, excluded from JSON.
     */
    @JsonIgnore
    private ServerTransferFilesHandler.UploadStatusListener uploadStatusListener;

    /**
     * Integer, so a reply without the key reads as null.
     */
    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    /**
     * Only carries a value when result is 0.
     */
    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Defaults to false, so a reply without the key means no resume.
     */
    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    /**
     * Defaults to false, so a reply without the key means plain connections.
     */
    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    /**
     * Set and read only on this device; never part of the message.
     */
    public ServerTransferFilesHandler.UploadStatusListener getUploadStatusListener() {
        return uploadStatusListener;
    }

    public void setUploadStatusListener(ServerTransferFilesHandler.UploadStatusListener uploadStatusListener) {
        this.uploadStatusListener = uploadStatusListener;
    }
}
