package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/* Stand-in: a model of the Spotify Web API wrapper (kaaes spotify-web-api-android), which no registry here serves; only the fields this app reads, and its scalar fields in a parcel. */
public class Album extends AlbumSimple implements Parcelable {
    public List<ArtistSimple> artists;
    public Pager<TrackSimple> tracks;

    public Album() {
    }

    protected Album(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
