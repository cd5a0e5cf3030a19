// Stand-in for EasyPhotos' album settings (com.huantansheng.easyphotos, not served here): what AlbumBuilder hands the album.
package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class Setting {
    public static ImageEngine imageEngine;
    /** Most items that can be chosen. */
    public static int count;
    public static boolean showVideo;
    public static boolean showGif;
    /** Kinds shown ("image", "gif", "video") when not empty; otherwise pictures plus the above. */
    public static final List<String> filterTypes = new ArrayList<>();
    /** With complexSelector: pictures and videos may not be mixed when singleType; per-kind limits. */
    public static boolean complexSelector;
    public static boolean complexSingleType;
    public static int complexVideoCount;
    public static int complexPictureCount;
    /** Items to show as already chosen (matched by path). */
    public static final ArrayList<Photo> selectedPhotos = new ArrayList<>();

    public static void clear() {
        imageEngine = null;
        count = 1;
        showVideo = false;
        showGif = true;
        filterTypes.clear();
        complexSelector = false;
        complexSingleType = false;
        complexVideoCount = 0;
        complexPictureCount = 0;
        selectedPhotos.clear();
    }
}
