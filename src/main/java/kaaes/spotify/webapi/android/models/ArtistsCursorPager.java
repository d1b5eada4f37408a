/*
 * Wraps one cursor-paged artist list so it can cross an Android Parcel: writeToParcel stores the
 * pager as a single nested Parcelable, and CREATOR rebuilds the object through the protected
 * constructor, which reads it back.
 */
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * {@link android.os.Parcelable} representation of {@link ArtistsCursorPager}
 * </p>
 */
public class ArtistsCursorPager implements Parcelable {

    public CursorPager<Artist> artists;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are ignored and 0 is passed. A null pager is written as a null entry
        // and reads back as null.
        dest.writeParcelable(this.artists, 0);
    }

    public ArtistsCursorPager() {
    }

    protected ArtistsCursorPager(Parcel in) {
        this.artists = in.readParcelable(Pager.class.getClassLoader());
    }

    public static final Parcelable.Creator<ArtistsCursorPager> CREATOR = new Parcelable.Creator<ArtistsCursorPager>() {
        @Override
        public ArtistsCursorPager createFromParcel(Parcel source) {
            return new ArtistsCursorPager(source);
        }

        @Override
        public ArtistsCursorPager[] newArray(int size) {
            return new ArtistsCursorPager[size];
        }
    };
}
