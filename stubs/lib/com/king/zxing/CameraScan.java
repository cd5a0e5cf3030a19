// Stand-in for ZXingLite's CameraScan (com.king.zxing; the library's build needs CameraX, not served here).
package com.king.zxing;

import android.content.Intent;

import com.google.zxing.Result;

public abstract class CameraScan {
    /** The extra holding the scanned text when a scan ends the activity. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    /** The scanned text in a scanner activity's result, or null when there is none. */
    public static String parseScanResult(Intent data) {
        return data == null ? null : data.getStringExtra(SCAN_RESULT);
    }

    public abstract CameraScan setOnScanResultCallback(OnScanResultCallback callback);

    public abstract CameraScan setNeedAutoZoom(boolean needAutoZoom);

    public abstract CameraScan setNeedTouchZoom(boolean needTouchZoom);

    public abstract CameraScan setVibrate(boolean vibrate);

    public abstract void startCamera();

    public abstract void release();

    public interface OnScanResultCallback {
        /**
         * Called on the main thread for each decoded code. Returning true keeps scanning; false lets
         * the scanner end its activity with the text under {@link #SCAN_RESULT} and RESULT_OK.
         */
        boolean onScanResultCallback(Result result);
    }
}
