// Stand-in for EasyPhotos (com.huantansheng.easyphotos, not served here): an album of the pictures and videos in the device's storage.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    /** The result extra: the chosen items, an ArrayList of Photo. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /**
     * This album has no camera button, whatever isShowCamera says (every caller passes false), and
     * reads no pixel sizes, whatever useWidth says: Photo carries none here.
     */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, imageEngine);
    }
}
