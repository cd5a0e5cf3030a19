package com.velnotra.sshare.utils;

/**
 * Progress of an HTTP upload, in bytes.
 */
public interface UploadProgressListener {
    void onProgress(long upLoadSize, long totalSize);
}
