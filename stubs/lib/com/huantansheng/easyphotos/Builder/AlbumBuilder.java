// Stand-in for EasyPhotos' AlbumBuilder (com.huantansheng.easyphotos, not served here): sets up and opens the album.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class AlbumBuilder {
    private final Activity activity;

    public AlbumBuilder(Activity activity, ImageEngine imageEngine) {
        this.activity = activity;
        Setting.clear();
        Setting.imageEngine = imageEngine;
    }

    /** Names the FileProvider the camera would write through; this album has no camera, so it is unused. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        return this;
    }

    public AlbumBuilder setCount(int count) {
        Setting.count = count;
        return this;
    }

    /** This album has no puzzle (collage) editor, so there is no menu to show or hide. */
    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setVideo(boolean show) {
        Setting.showVideo = show;
        return this;
    }

    public AlbumBuilder setGif(boolean show) {
        Setting.showGif = show;
        return this;
    }

    public AlbumBuilder setSelectedPhotos(ArrayList<Photo> selectedPhotos) {
        Setting.selectedPhotos.clear();
        if (selectedPhotos != null) {
            Setting.selectedPhotos.addAll(selectedPhotos);
        }
        return this;
    }

    /** Pictures and videos chosen together: not mixed when singleType, at most videoCount and pictureCount of each. */
    public AlbumBuilder complexSelector(boolean singleType, int videoCount, int pictureCount) {
        Setting.complexSelector = true;
        Setting.complexSingleType = singleType;
        Setting.complexVideoCount = videoCount;
        Setting.complexPictureCount = pictureCount;
        return this;
    }

    /** Shows only the given kinds: "image", "gif" and/or "video". */
    public AlbumBuilder filter(String... types) {
        Setting.filterTypes.clear();
        Setting.filterTypes.addAll(Arrays.asList(types));
        return this;
    }

    /** Opens the album; the choice comes back to onActivityResult under EasyPhotos.RESULT_PHOTOS. */
    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class), requestCode);
    }
}
