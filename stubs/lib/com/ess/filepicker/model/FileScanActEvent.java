// Stand-in for the ess file picker's FileScanActEvent (com.ess.filepicker, not served here): the picker screen tells its pages how many files may still be chosen.
package com.ess.filepicker.model;

public class FileScanActEvent {
    private final int canSelectMaxCount;

    public FileScanActEvent(int canSelectMaxCount) {
        this.canSelectMaxCount = canSelectMaxCount;
    }
}
