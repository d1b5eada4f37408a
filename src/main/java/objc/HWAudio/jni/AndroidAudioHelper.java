/*
 * Bridges a native audio layer to Android speech synthesis, raw-resource playback and the music
 * stream volume. Native code calls the private FromObjC methods, and results go back through the
 * callFinish natives as a callback pointer plus an error pointer, with 0 meaning success. The
 * TextToSpeech engine, its ready flag, the utterance parameters, the Context and the MediaPlayer
 * are static, so every instance shares them. The engine is created by the first constructor and is
 * usable only after onInit reports success, so speech requested earlier fails with the init error.
 */
package objc.HWAudio.jni;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

import objc.HWCore.jni.AndroidMainOperationQueue;
import objc.HWCore.jni.HWError;
import objc.HWLanguage.jni.HWLanguage;
import objc.jnisupport.jni.JNIObject;

public class AndroidAudioHelper extends JNIObject implements TextToSpeech.OnInitListener {

    public static final String CommonDataContextKey = "AndroidAudioHelper";

    /**
     * These are the error domain and codes put into HWError results. Nothing in this class's Java
     * code assigns them, so they stay null and 0 until set.
     */
    public static String AudioErrorDomain;
    public static int HWAudioErrorCantFindAudioFile;
    public static int HWAudioErrorVoiceCantInitialize;
    public static int HWAudioErrorVoiceLanguageNotSupported;
    public static int HWAudioErrorVoiceCantSpeechPhrase;

    static {
        // Runs once when the class is initialized, before any constructor or static method here is
        // used.
        configure();
    }

    private native static void configure();
    private native static long init(long languageNativePtr);

    /**
     * The long error argument is a native HWError pointer, with 0 for no error, as produced by the
     * HWError overloads below.
     */
    private native static void callFinishPlayAudioFileOnObjC(long callbackPtr, long errorPtr);
    private native static void callFinishSpeakPhraseOnObjC(long callbackPtr, long errorPtr);

    protected AndroidAudioHelper(long nativePointer) {
        super(nativePointer);
    }

    public AndroidAudioHelper(Context context, HWLanguage language) {
        // The native peer is created from the language's native pointer before anything else, so
        // language must not be null.
        super(init(language.getNativePtr()));

        // Only the first instance builds the shared engine and becomes its init listener; later
        // instances reuse that engine.
        if (tts == null) tts = new TextToSpeech(context, this);

        // context is static, so each new instance replaces the Context used by playback and the
        // volume methods.
        this.context = context;
        this.language = language;
    }

    public boolean isLanguageAvailable() {

        boolean result = false;

        if (tts != null) {
            Locale locale = new Locale(language.getStringLanguageWithEncoding(0));

            int languageCode = tts.isLanguageAvailable(locale);

            // Any of the three available results counts as available. Missing data, an unsupported
            // language or a null engine give false, and readiness is not checked.
            if (languageCode == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                    languageCode == TextToSpeech.LANG_AVAILABLE ||
                    languageCode == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                result = true;
            }
        }

        return result;
    }
    public native void free();

    public native void load();
    public native double getCurrentVolumeLevel();
    public native void setCurrentVolumeLevel(double level);
    public native boolean isPlayingMusic();

    // region 'ObjC -> Java (back) calls'

    private static void startSynthesizeVoiceFromObjC(final long callbackNativePtr, String phrase, int engine, int gender, String language) {
        // If onInit has not reported success, the request fails at once with the init error code.
        if (ttsReady) {
            Locale locale = new Locale(language);
            // checkLanguage also switches the shared engine to this locale, which affects later
            // speech too.
            HWError error = checkLanguage(locale);

            if (error == null) {
                // A new listener holding this request's callback pointer is installed on the
                // shared engine before each speak call.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {} // do nothing

                    @Override
                    public void onDone(String utteranceId) {
                        // Got a callback from Android - need to process this event in object-c linked library only in main thread!
                        // So we add enqueue action in main ops queue and call object-c API in called block
                        AndroidMainOperationQueue.getInstance().enqueue(() -> callFinishSpeakPhraseOnObjC(callbackNativePtr, null));
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // Got a callback from Android - need to process this event in object-c linked library only in main thread!
                        // So we add enqueue action in main ops queue and call object-c API in called block
                        AndroidMainOperationQueue.getInstance().enqueue(() -> callFinishSpeakPhraseOnObjC(
                                callbackNativePtr,
                                new HWError(AudioErrorDomain,
                                        HWAudioErrorVoiceCantSpeechPhrase,
                                        "can't synthesize phrase")));
                    }
                });
                // QUEUE_FLUSH drops whatever is speaking or queued. utteranceParams supplies the
                // utterance ID that the progress callbacks are tied to.
                tts.speak(phrase, TextToSpeech.QUEUE_FLUSH, utteranceParams);
            } else {
                // Unlike the listener paths, a language error is reported synchronously on the
                // calling thread rather than through the main queue.
                callFinishSpeakPhraseOnObjC(callbackNativePtr, error);
            }
        } else {
            callFinishSpeakPhraseOnObjC(
                    callbackNativePtr,
                    new HWError(AudioErrorDomain,
                            HWAudioErrorVoiceCantInitialize,
                            "Can't init voice synthesizer"));
        }
    }

    private static void callFinishPlayAudioFileOnObjC(long callbackNativePtr, HWError error) {
        callFinishPlayAudioFileOnObjC(callbackNativePtr, error != null ? error.getNativePtr() : 0);
    }

    private static void startPlayAudioFileFromObjC(final long callbackNativePtr, final String filePath) {
        // ignored while another file is still playing
        if (mediaPlayer == null) {
            String packageName = context.getPackageName();
            // filePath is a raw resource name without extension, for example "click" for
            // res/raw/click.mp3. getIdentifier returns 0 when no such resource exists, which takes
            // the not-found branch.
            int resId = context.getResources().getIdentifier(filePath, "raw", packageName);
            if (resId > 0) {
                mediaPlayer = MediaPlayer.create(context, resId);
                // On completion the player is released and the static slot is cleared, so the next
                // request can play. Success is reported only after that.
                mediaPlayer.setOnCompletionListener(player -> {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    callFinishPlayAudioFileOnObjC(callbackNativePtr, null);
                });

                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                callFinishPlayAudioFileOnObjC(callbackNativePtr, new HWError(AudioErrorDomain, HWAudioErrorCantFindAudioFile, "Can't find audio file in resources"));
            }
        }
    }

    private static void callFinishSpeakPhraseOnObjC(long callbackNativePtr, HWError error) {
        callFinishSpeakPhraseOnObjC(callbackNativePtr, error != null ? error.getNativePtr() : 0);
    }

    private static HWError checkLanguage(Locale locale) {
        // setLanguage changes the engine's current language as a side effect. Only missing data or
        // an unsupported language count as errors.
        int res = tts.setLanguage(locale);
        boolean languageNotCorrect = res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED;
        return  languageNotCorrect ?
                new HWError(AudioErrorDomain, HWAudioErrorVoiceLanguageNotSupported, "Language not supported") : null;
    }

    private double getVolumeLevel() {
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        int volumeLevel = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Returns the music stream index as a fraction of its maximum; for example, index 7 of a
        // maximum of 15 gives about 0.467.
        return (double)volumeLevel / (double)maxVolume;
    }
    /**
     * Private entry points reached from native code, each forwarding to the matching helper.
     */
    private double getVolumeLevelFromObjC() { return getVolumeLevel(); }

    private void setVolumeLevel(double volumeLevel) {
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The fraction is scaled and truncated, so 0.5 with a maximum of 15 becomes 7. Flags 0
        // means no volume UI is shown.
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volumeLevel * maxVolume), 0);
    }
    private void setVolumeLevelFromObjC(double volumeLevel) { setVolumeLevel(volumeLevel); }

    private boolean isMusicPlaying() {
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        return manager.isMusicActive();
    }
    private boolean getIsPlayMusicFromObjC() { return isMusicPlaying(); }

    // endregion

    // region 'TTS interface'

    @Override
    public void onInit(int status) {

        // On any other status ttsReady stays false, so every speech request fails with the init
        // error.
        if (status == TextToSpeech.SUCCESS) {
            utteranceParams = new HashMap<>();
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

            ttsReady = true;
        }
    }

    // endregion

    // region 'Internal stuff'

    private static Context context;

    /**
     * This is an instance field, but onInit of the first instance copies it into the static params
     * map, so all utterances share one ID.
     */
    private final String utteranceId = "utterance";
    private HWLanguage language;

    private static HashMap<String, String> utteranceParams;
    private static TextToSpeech tts = null;
    private static boolean ttsReady = false;

    /**
     * Non-null only while a file is playing, which is what makes new playback requests get
     * ignored.
     */
    private static MediaPlayer mediaPlayer = null;

    // endregion
}
