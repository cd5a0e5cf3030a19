/*
 * Carries one TransferFile together with an UploadProgressListener and an UploadCallBack for its
 * upload.
 */
package com.velnotra.sshare.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.service.transfer.server.ServerTransferFilesHandler;

public class DocumentScreenUpload {

    private TransferFile transferFile;

    /**
     * Jackson skips this field and the callback below it. As a result, only transferFile goes into
     * or comes out of JSON, and a deserialised instance has both of these set to null.
     */
    @JsonIgnore
    private UploadProgressListener uploadProgressListener;

    @JsonIgnore
    private ServerTransferFilesHandler.UploadCallBack uploadCallBack;


    public TransferFile getTransferFile() {
        return transferFile;
    }

    public void setTransferFile(TransferFile transferFile) {
        this.transferFile = transferFile;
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
