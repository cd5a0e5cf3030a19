package com.velnotra.sshare.bean;

/**
 * EventBus event: a file pushed by the peer for preview; fileType "uploadfile" opens it.
 */
public class UploadFileBean {

    /**
     * Subscribers compare this with "uploadfile" before opening fileUrl.
     */
    private String fileType;
    private String fileUrl;
    private String fileMimeType;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileMimeType() {
        return fileMimeType;
    }

    public void setFileMimeType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }
}
