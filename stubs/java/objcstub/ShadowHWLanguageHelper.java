// Stand-in for the native core library: answers objc.HWLanguage.jni.HWLanguageHelper's natives under
// Robolectric; the system language comes from currentLanguageCodeFromObjC, the default is the fallback.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWLanguage.jni.HWLanguageHelper;

@Implements(HWLanguageHelper.class)
public class ShadowHWLanguageHelper extends ShadowJNIObject {
    static final class State {
        long[] available, voices; long defaultLanguage, app, voice;
    }

    @Implementation
    protected static long init(long[] availableLanguages, long[] voiceLanguages, long defaultLanguage) {
        State s = new State();
        s.available = availableLanguages.clone();
        s.voices = voiceLanguages.clone();
        s.defaultLanguage = s.app = s.voice = defaultLanguage;
        return Core.put(s);
    }

    private long findSystem(long[] languages) {
        String system = (String) Core.fromObjC(HWLanguageHelper.class, "currentLanguageCodeFromObjC", new Class<?>[0]);
        for (long language : languages)
            if (system.equals(ShadowHWLanguage.code(language))) return language;
        return this.<State>state().defaultLanguage;
    }

    @Implementation protected long getAppLanguagePtr() { return this.<State>state().app; }
    @Implementation protected long getVoiceLanguagePtr() { return this.<State>state().voice; }
    @Implementation protected long getDefaultLanguagePtr() { return this.<State>state().defaultLanguage; }
    @Implementation protected long findSystemAppLanguagePtr() { return findSystem(this.<State>state().available); }
    @Implementation protected void installAppLanguage(long ptr) { this.<State>state().app = ptr; }
    @Implementation protected long findSystemVoiceLanguagePtr() { return findSystem(this.<State>state().voices); }
    @Implementation protected void installVoiceLanguage(long ptr) { this.<State>state().voice = ptr; }
}
