package com.renrovel.cast.BLL.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads messages aloud with the system's text-to-speech engine; what is asked before the engine is
 * ready is spoken once it is.
 */
public class SpeechHelper {

    private static TextToSpeech textToSpeech;
    private static boolean ready;
    private static String pending;

    public static void init(Context context) {
        if (textToSpeech != null)
            return;
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready && pending != null) {
                speak(pending);
                pending = null;
            }
        });
    }

    public static void speak(String text) {
        if (textToSpeech == null || text == null)
            return;
        if (ready)
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        else
            pending = text;
    }

    public static void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        textToSpeech = null;
        ready = false;
        pending = null;
    }
}
