package com.velnotra.sshare.service.transfer;

import com.velnotra.sshare.data.TransferFile;

import java.util.List;

/**
 * 进度监听器
 */
public interface UploadProgressListener {

    /**
     * 上传开始
     * @param total 总上传文件数
     */
    void onStart(int total);

    /**
     * 上传进度
     * @param fileCount 总文件数
     * @param current 当前上传的文件序号（从1开始）
     * @param contentSize 所有文件内容总大小
     * @param uploadedSize 当前已上传的内容总大小（包括已上传的文件）
     */
    void onProgress(int fileCount, int current, long contentSize, long uploadedSize);

    /**
     * 上传取消
     */
    void cancel();

    /**
     * 上传完成
     */
    void onDone(final List<TransferFile> transferFileList);

    /**
     * 传输中断
     */
    void onDiscontinue();

    /**
     * 传输已被拒绝
     */
    void transmissionRefused(int result);
}
