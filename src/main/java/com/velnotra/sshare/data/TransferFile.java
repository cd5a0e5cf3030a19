package com.velnotra.sshare.data;

/**
 * One file of a batch: name, size in bytes, type ("image/...", "video/..." or "document/<mime>"),
 * the sender's path, md5 hex and, on the receiver, where it was saved.
 */
public class TransferFile {

    private String name;

    /**
     * A long, so files over 2 GB fit.
     */
    private long size;

    private String type;

    /**
     * Only meaningful on the sender's device.
     */
    private String path;

    /**
     * The md5 of the contents in hex.
     */
    private String md5;

    /**
     * Set on the receiver once the file is saved; the sender leaves it null.
     */
    private String absolutePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
