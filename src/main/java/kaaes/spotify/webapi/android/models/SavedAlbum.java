/*
 * Pairs a saved album with its added_at string and flattens both into a Parcel, with CREATOR
 * rebuilding them through the protected constructor.
 */
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link android.os.Parcelable} representation of {@link SavedAlbum}
 */
public class SavedAlbum implements Parcelable {

    public String added_at;

    public Album album;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.added_at);
        dest.writeParcelable(this.album, 0);
    }

    public SavedAlbum() {
    }

    protected SavedAlbum(Parcel in) {
        // Reads must follow the write order, string first and then the nested album, or each field
        // is read from the wrong position.
        this.added_at = in.readString();
        this.album = in.readParcelable(Album.class.getClassLoader());
    }

    public static final Parcelable.Creator<SavedAlbum> CREATOR = new Parcelable.Creator<SavedAlbum>() {
        @Override
        public SavedAlbum createFromParcel(Parcel source) {
            return new SavedAlbum(source);
        }

        @Override
        public SavedAlbum[] newArray(int size) {
            return new SavedAlbum[size];
        }
    };
}
