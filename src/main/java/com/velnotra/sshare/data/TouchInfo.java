/*
 * Pairs a TouchType with a PointerChangeInfo. toString prints both, so its text depends on their
 * own toString output.
 */
package com.velnotra.sshare.data;

import com.velnotra.sshare.data.type.TouchType;

public class TouchInfo {

    private TouchType touchType;

    private PointerChangeInfo pointerChangeInfo;

    public TouchType getTouchType() {
        return touchType;
    }

    public void setTouchType(TouchType touchType) {
        this.touchType = touchType;
    }

    public PointerChangeInfo getPointerChangeInfo() {
        return pointerChangeInfo;
    }

    public void setPointerChangeInfo(PointerChangeInfo pointerChangeInfo) {
        this.pointerChangeInfo = pointerChangeInfo;
    }

    @Override
    public String toString() {
        return "TouchInfo{" +
                "touchType=" + touchType +
                ", pointerChangeInfo=" + pointerChangeInfo +
                '}';
    }
}
