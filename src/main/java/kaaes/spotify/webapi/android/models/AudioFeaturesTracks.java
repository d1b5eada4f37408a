/*
 * Carries a list of audio-feature records across an Android Parcel. It writes them as one typed
 * list and rebuilds them with AudioFeaturesTrack.CREATOR when CREATOR calls the protected
 * constructor.
 */
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * {@link android.os.Parcelable} representation of {@link AudioFeaturesTracks}
 */
public class AudioFeaturesTracks implements Parcelable {

    public List<AudioFeaturesTrack> audio_features;


    public AudioFeaturesTracks() {
    }

    protected AudioFeaturesTracks(Parcel in) {
        // This read must mirror the writeTypedList call in writeToParcel. A list written as null
        // comes back as null, not as an empty list.
        this.audio_features = in.createTypedArrayList(AudioFeaturesTrack.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.audio_features);
    }

    public static final Parcelable.Creator<AudioFeaturesTracks> CREATOR = new Parcelable.Creator<AudioFeaturesTracks>() {
        @Override
        public AudioFeaturesTracks createFromParcel(Parcel source) {
            return new AudioFeaturesTracks(source);
        }

        @Override
        public AudioFeaturesTracks[] newArray(int size) {
            return new AudioFeaturesTracks[size];
        }
    };
}
