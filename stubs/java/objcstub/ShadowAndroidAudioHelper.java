// Stand-in for the native core library: answers objc.HWAudio.jni.AndroidAudioHelper's natives under
// Robolectric. Phrases are spoken through its startSynthesizeVoiceFromObjC call; the volume and music
// state are the helper's own FromObjC calls; a finished phrase or file runs the completion it was given.
package objcstub;

import java.util.function.LongConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWAudio.jni.AndroidAudioHelper;

@Implements(AndroidAudioHelper.class)
public class ShadowAndroidAudioHelper extends ShadowJNIObject {
    static final class State {
        final long language;
        boolean loaded;
        State(long language) { this.language = language; }
    }

    /** Speaks a phrase in the helper's language; done is called with the error handle (0 when none). */
    static void speak(long helperPtr, String phrase, LongConsumer done) {
        State s = Core.get(helperPtr);
        if (s == null || !s.loaded) return;
        String language = ShadowHWLanguage.code(s.language);
        Core.fromObjC(AndroidAudioHelper.class, "startSynthesizeVoiceFromObjC", new Class<?>[]{long.class, String.class, int.class, int.class, String.class},
                Core.put(done), phrase, 0, 0, language != null ? language : "en");
    }

    private static void finish(long callbackPtr, long errorPtr) {
        LongConsumer done = Core.get(callbackPtr);
        Core.free(callbackPtr);
        if (done != null) done.accept(errorPtr);
    }

    @Implementation protected static void configure() { Core.configure(AndroidAudioHelper.class); }
    @Implementation protected static long init(long languageNativePtr) { return Core.put(new State(languageNativePtr)); }
    @Implementation protected static void callFinishPlayAudioFileOnObjC(long callbackPtr, long errorPtr) { finish(callbackPtr, errorPtr); }
    @Implementation protected static void callFinishSpeakPhraseOnObjC(long callbackPtr, long errorPtr) { finish(callbackPtr, errorPtr); }

    @Implementation public void free() { this.<State>state().loaded = false; }
    @Implementation public void load() { this.<State>state().loaded = true; }

    @Implementation
    public double getCurrentVolumeLevel() { return (Double) Core.fromObjC(real, "getVolumeLevelFromObjC", new Class<?>[0]); }

    @Implementation
    public void setCurrentVolumeLevel(double level) { Core.fromObjC(real, "setVolumeLevelFromObjC", new Class<?>[]{double.class}, level); }

    @Implementation
    public boolean isPlayingMusic() { return (Boolean) Core.fromObjC(real, "getIsPlayMusicFromObjC", new Class<?>[0]); }
}
