// Stand-in for the TBS file reader SDK (com.tencent.tbs.reader, a document renderer not served here).
// Its licence check always refuses: the engine never loads and no document is opened.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsFileInterfaceImpl {
    /** The error code the SDK returns when its licence is not accepted. */
    public static final int ERROR_LICENSE = -7;
    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();
    private static String licenseKey;

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    public static void setLicenseKey(String key) {
        licenseKey = key;
    }

    public static boolean isEngineLoaded() {
        return false;
    }

    /** The licence server cannot be reached from here, so no key is ever accepted. */
    public static int initEngine(Context context) {
        return ERROR_LICENSE;
    }

    public int openFileReader(Context context, Bundle param, ITbsReaderCallback callback, FrameLayout root) {
        return ERROR_LICENSE;
    }

    public void closeFileReader() {
    }

    public void onSizeChanged(int width, int height) {
    }
}
