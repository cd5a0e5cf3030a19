/*
 * Describes an upload of several TransferFile entries under an integer id, with a progress
 * listener and a callback. Jackson skips the listener and the callback, so only the id and the
 * file list are serialised.
 */
package com.velnotra.sshare.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.service.transfer.server.ServerTransferFilesHandler;

import java.util.List;

public class UploadTransferFile {

    /**
     * Defaults to 0 when never set.
     */
    private int id;

    /**
     * Null until set; getTransferFiles returns this stored list itself, so changes to it affect
     * this object.
     */
    private List<TransferFile> transferFiles;

    /**
     * Kept out of JSON together with uploadCallBack, so a deserialised instance has both set to
     * null.
     */
    @JsonIgnore
    private UploadProgressListener uploadProgressListener;

    @JsonIgnore
    private ServerTransferFilesHandler.UploadCallBack uploadCallBack;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<TransferFile> getTransferFiles() {
        return transferFiles;
    }

    public void setTransferFiles(List<TransferFile> transferFiles) {
        this.transferFiles = transferFiles;
    }

    public UploadProgressListener getUploadProgressListener() {
        return uploadProgressListener;
    }

    public void setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
    }

    public ServerTransferFilesHandler.UploadCallBack getUploadCallBack() {
        return uploadCallBack;
    }

    public void setUploadCallBack(ServerTransferFilesHandler.UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }


}
