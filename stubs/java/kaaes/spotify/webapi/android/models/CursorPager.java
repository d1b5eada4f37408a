package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/* Stand-in: a model of the Spotify Web API wrapper (kaaes spotify-web-api-android), which no registry here serves; only the fields this app reads, and its scalar fields in a parcel. */
public class CursorPager<T> implements Parcelable {
    public String href;
    public List<T> items;
    public int limit;
    public String next;
    public Cursor cursors;
    public int total;

    public CursorPager() {
    }

    protected CursorPager(Parcel in) {
        href = in.readString();
        limit = in.readInt();
        next = in.readString();
        cursors = in.readParcelable(Cursor.class.getClassLoader());
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(href);
        dest.writeInt(limit);
        dest.writeString(next);
        dest.writeParcelable(cursors, flags);
        dest.writeInt(total);
    }

    public static final Creator<CursorPager> CREATOR = new Creator<CursorPager>() {
        @Override
        public CursorPager createFromParcel(Parcel source) {
            return new CursorPager(source);
        }

        @Override
        public CursorPager[] newArray(int size) {
            return new CursorPager[size];
        }
    };
}
