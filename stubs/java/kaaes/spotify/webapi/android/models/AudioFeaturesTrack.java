package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/* Stand-in: a model of the Spotify Web API wrapper (kaaes spotify-web-api-android), which no registry here serves; only the fields this app reads, and its scalar fields in a parcel. */
public class AudioFeaturesTrack implements Parcelable {
    public String id;
    public String uri;

    public AudioFeaturesTrack() {
    }

    protected AudioFeaturesTrack(Parcel in) {
        id = in.readString();
        uri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uri);
    }

    public static final Creator<AudioFeaturesTrack> CREATOR = new Creator<AudioFeaturesTrack>() {
        @Override
        public AudioFeaturesTrack createFromParcel(Parcel source) {
            return new AudioFeaturesTrack(source);
        }

        @Override
        public AudioFeaturesTrack[] newArray(int size) {
            return new AudioFeaturesTrack[size];
        }
    };
}
