/*
 * Holds the after cursor string and moves it through a Parcel as a single string, with CREATOR
 * rebuilding it through the protected constructor.
 */
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link android.os.Parcelable} representation of {@link Cursor}.
 */
public class Cursor implements Parcelable {

    public String after;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.after);
    }

    public Cursor() {
    }

    protected Cursor(Parcel in) {
        // A null after is written and read back as null, so an absent cursor survives the round
        // trip.
        this.after = in.readString();
    }

    public static final Parcelable.Creator<Cursor> CREATOR = new Parcelable.Creator<Cursor>() {
        @Override
        public Cursor createFromParcel(Parcel source) {
            return new Cursor(source);
        }

        @Override
        public Cursor[] newArray(int size) {
            return new Cursor[size];
        }
    };
}
