// Stand-in for the ess file picker's FileScanFragEvent (com.ess.filepicker, not served here): a list page reports a file and what to do with it.
package com.ess.filepicker.model;

public class FileScanFragEvent {
    private final EssFile selectedFile;
    private final boolean isAdd;
    private final int eventType;

    public FileScanFragEvent(EssFile selectedFile, boolean isAdd, int eventType) {
        this.selectedFile = selectedFile;
        this.isAdd = isAdd;
        this.eventType = eventType;
    }

    public EssFile getSelectedFile() {
        return selectedFile;
    }

    /** True when the file is chosen, false when a choice is taken back. */
    public boolean isAdd() {
        return isAdd;
    }

    /** 1 preview the file, 2 cast it as a document, 3 share (transfer) it. */
    public int getEventType() {
        return eventType;
    }
}
