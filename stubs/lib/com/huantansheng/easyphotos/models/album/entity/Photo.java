// Stand-in for EasyPhotos' Photo (com.huantansheng.easyphotos, not served here): one picture or video chosen in the album.
package com.huantansheng.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EasyPhotos' Photo treats any two photos with the same path as equal. This one keeps Object's
 * identity equals, so list lookups match only the same object.
 */
public class Photo implements Parcelable {
    public String name;
    public String path;
    /** MIME type, e.g. image/jpeg or video/mp4. */
    public String type;
    /** Bytes. */
    public long size;

    public Photo(String name, String path, String type, long size) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
    }

    protected Photo(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
