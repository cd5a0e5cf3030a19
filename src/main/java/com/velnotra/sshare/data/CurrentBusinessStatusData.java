/*
 * Pairs a CurrentBusinessStatusType with an optional untyped payload.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.CurrentBusinessStatusType;

public class CurrentBusinessStatusData {
    private CurrentBusinessStatusType currentBusinessStatusType;
    /**
     * Callers must cast this Object payload to the type they expect; it stays null unless the
     * two-argument constructor or setData supplied it.
     */
    private Object data;

    /**
     * Leaves data null; getData then returns null.
     */
    public CurrentBusinessStatusData(CurrentBusinessStatusType currentBusinessStatusType) {
        this.currentBusinessStatusType = currentBusinessStatusType;

    }

    public CurrentBusinessStatusData(CurrentBusinessStatusType currentBusinessStatusType, Object data) {
        this.currentBusinessStatusType = currentBusinessStatusType;
        this.data = data;
    }

    public CurrentBusinessStatusType getCurrentBusinessStatusType() {
        return currentBusinessStatusType;
    }

    public void setCurrentBusinessStatusType(CurrentBusinessStatusType currentBusinessStatusType) {
        this.currentBusinessStatusType = currentBusinessStatusType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
