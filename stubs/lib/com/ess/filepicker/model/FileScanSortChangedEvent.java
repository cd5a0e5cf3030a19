// Stand-in for the ess file picker's FileScanSortChangedEvent (com.ess.filepicker, not served here): the sort order chosen for the page at a tab index.
package com.ess.filepicker.model;

public class FileScanSortChangedEvent {
    private final int sortType;
    private final int currentItem;

    public FileScanSortChangedEvent(int sortType, int currentItem) {
        this.sortType = sortType;
        this.currentItem = currentItem;
    }

    public int getSortType() {
        return sortType;
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
