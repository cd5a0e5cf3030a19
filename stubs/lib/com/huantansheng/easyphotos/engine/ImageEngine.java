// Stand-in for EasyPhotos' ImageEngine (com.huantansheng.easyphotos, not served here): how the album loads its pictures.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /** Shows a picture or a video's frame. */
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    /** Shows a gif's first frame, still. */
    void loadGifAsBitmap(Context context, Uri uri, ImageView imageView);

    /** Shows a gif, animated. */
    void loadGif(Context context, Uri uri, ImageView imageView);

    /** Loads a picture as a bitmap of the given size; may block, so not on the main thread. */
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
