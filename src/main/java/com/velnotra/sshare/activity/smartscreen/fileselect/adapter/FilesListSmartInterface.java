/*
 * Callback pair through which a file list asks its owner to preview or send a chosen EssFile.
 */
package com.velnotra.sshare.activity.smartscreen.fileselect.adapter;

import com.ess.filepicker.model.EssFile;

public interface FilesListSmartInterface {
    void previewFile(EssFile essFile);

    void sendFile(EssFile essFile);
}
