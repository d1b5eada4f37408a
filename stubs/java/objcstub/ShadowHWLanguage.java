// Stand-in for the native core library: answers objc.HWLanguage.jni.HWLanguage's natives under Robolectric.
package objcstub;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWLanguage.jni.HWLanguage;

@Implements(HWLanguage.class)
public class ShadowHWLanguage extends ShadowJNIObject {
    static final class State {
        final String code, region, name, code3;
        State(String code, String region, String name, String code3) { this.code = code; this.region = region; this.name = name; this.code3 = code3; }
    }

    private static final Map<String, Long> known = new HashMap<>();

    private static long known(String code, String region, String name, String code3) {
        Long ptr = known.get(code);
        if (ptr == null) known.put(code, ptr = Core.put(new State(code, region, name, code3)));
        return ptr;
    }

    /** The language code (the first part of a code such as zh-Hans). */
    static String code(long languagePtr) {
        State s = Core.get(languagePtr);
        return s == null ? null : s.code;
    }

    @Implementation
    protected static long init(String languageCode26, String region, String language, String code3, String shortFormat, String language639) {
        return Core.put(new State(languageCode26, region, language, code3));
    }

    @Implementation protected static long getEnglishLanguagePtr() { return known("en", "US", "English", "eng"); }
    @Implementation protected static long getRussianLanguagePtr() { return known("ru", "RU", "Russian", "rus"); }
    @Implementation protected static long getItalianLanguagePtr() { return known("it", "IT", "Italian", "ita"); }
    @Implementation protected static long getFranceLanguagePtr() { return known("fr", "FR", "French", "fra"); }
    @Implementation protected static long getSpanishLanguagePtr() { return known("es", "ES", "Spanish", "spa"); }
    @Implementation protected static long getGermanLanguagePtr() { return known("de", "DE", "German", "deu"); }
    @Implementation protected static long getChinaLanguagePtr() { return known("zh-Hans", "CN", "Chinese", "zho"); }
    @Implementation protected static long getJapaneseLanguagePtr() { return known("ja", "JP", "Japanese", "jpn"); }

    @Implementation
    public String getStringLanguageWithEncoding(int encoding) {
        State s = state();
        String base = s.code.split("-")[0];
        switch (encoding) {
            case HWLanguage.HWLanguageEncoding_xx: return s.code;
            case HWLanguage.HWLanguageEncoding_xxx: return s.code3;
            case HWLanguage.HWLanguageEncoding_xx_underline_XX: return base + "_" + s.region;
            case HWLanguage.HWLanguageEncoding_xx_dash_XX: return base + "-" + s.region;
            default: return s.region;
        }
    }
}
