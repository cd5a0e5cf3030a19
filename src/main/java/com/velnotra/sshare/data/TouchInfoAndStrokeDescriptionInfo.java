/*
 * Couples a TouchInfo with an Android accessibility GestureDescription.StrokeDescription. The
 * three constructors allow neither, only the touch, or both to be given up front, and the setters
 * fill in the rest.
 */
package com.velnotra.sshare.data;

import android.accessibilityservice.GestureDescription;

public class TouchInfoAndStrokeDescriptionInfo {

    private TouchInfo touchInfo;

    private GestureDescription.StrokeDescription strokeDescription;

    public TouchInfoAndStrokeDescriptionInfo() {
    }

    /**
     * Leaves strokeDescription null until setStrokeDescription is called.
     */
    public TouchInfoAndStrokeDescriptionInfo(TouchInfo touchInfo) {
        this.touchInfo = touchInfo;
    }

    public TouchInfoAndStrokeDescriptionInfo(TouchInfo touchInfo, GestureDescription.StrokeDescription strokeDescription) {
        this.touchInfo = touchInfo;
        this.strokeDescription = strokeDescription;
    }

    public TouchInfo getTouchInfo() {
        return touchInfo;
    }

    public void setTouchInfo(TouchInfo touchInfo) {
        this.touchInfo = touchInfo;
    }

    public GestureDescription.StrokeDescription getStrokeDescription() {
        return strokeDescription;
    }

    public void setStrokeDescription(GestureDescription.StrokeDescription strokeDescription) {
        this.strokeDescription = strokeDescription;
    }
}
