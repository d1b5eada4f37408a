package com.briroto.android.hal;

import com.briroto.android.core.ContactInfo;

/**
 * Audio output with volume, looping and buffering settings; it extends ContactInfo, not Identity.
 */
public interface AudioPlayer extends ContactInfo, com.briroto.android.core.Identity
{
    /**
     * Called when audio system is ready to continue playing audio.
     */
    void play();

    /**
     * Sets audio player volume.
     * @param volume Output volume.
     */
    void setVolume(int volume);

    /**
     * Sets the boundaries for the volume.
     * @param min Minimal volume.
     * @param max Maximum volume.
     */
    void setRange(int min, int max);

    /**
     * Configures audio player properties.
     * @param isMono Should player use only single channel.
     * @param bitRate Audio sampling rate, in Hz.
     * @param framesPerBuffer Number of frames to use in audio buffer.
     * @param bufferCount Number of simultaneous audio buffers to use for playback.
     */
    void configure(boolean isMono, int bitRate, int framesPerBuffer, int bufferCount);

    /**
     * Writes a buffer of raw audio data into the underlying audio track.
     * @param buffer Audio data to write.
     * @param size Size of audio data to write.
     * @param blocking If set to true, call will be blocking if the write operation cannot complete
     * immediately.
     */
    void write(byte[] buffer, int size, boolean blocking);

    /**
     * Enables or disables looping.
     * @param enabled If audio track should loop playback or not.
     * @return True if operation was successful.
     */
    boolean setLooping(boolean enabled);

    /**
     * Returns access to the raw buffer used for playing audio.
     * @return Raw audio data buffer for audio playback.
     */
    byte[] getBuffer();

    /**
     * Returns the playback position.
     * @return Current playback position.
     */
    int getPosition();

    /**
     * Returns playback state of this player.
     * @return True if audio is playing.
     */
    boolean isPlaying();

    /**
     * The file path or content URI the image was read from; null when it was built from a bitmap.
     */
    String getSource();

    /**
     * True when the source is a file on the device rather than a content URI.
     */
    boolean isLocal();

    /**
     * The encoding format setRange set.
     */
    int getFormat();
}
