/*
 * Bridges a native language manager that holds the available app languages, the voice languages
 * and a default, and lets Java read or install the current app and voice language. Every
 * HWLanguage crosses the boundary as a native pointer and comes back through getRegisteredObject.
 * The private static currentLanguageCodeFromObjC works in the other direction, reporting the
 * device locale to native code.
 */
package objc.HWLanguage.jni;

import java.util.Locale;

import objc.jnisupport.jni.JNIObject;

public class HWLanguageHelper extends JNIObject {

    // region Constants
    public static final String CommonDataContextKey = "CommonDataContextKeyLanguageHelper";
    // endregion

    protected HWLanguageHelper(long cPtr) {
        super(cPtr);
    }

    // region Constructors
    public HWLanguageHelper(HWLanguage[] availableLanguages, HWLanguage[] voiceLanguages, HWLanguage defaultLanguage) {
        // convertToArray turns each language array into a long array of native pointers.
        // defaultLanguage is dereferenced here, so passing null throws a NullPointerException.
        super(init(JNIObject.convertToArray(availableLanguages), JNIObject.convertToArray(voiceLanguages),
                defaultLanguage.getNativePtr()));
    }
    // endregion

    // region Getters / Setters
    // Called from native code
    private static String currentLanguageCodeFromObjC() {
        String res = Locale.getDefault().getLanguage();
        // Chinese is split by script according to the country: a zh_TW locale yields "zh-Hant",
        // any other zh locale such as zh_CN yields "zh-Hans", and a non-Chinese locale like en_US
        // returns just "en".
        if (res.equals("zh")) {
            if (Locale.getDefault().getCountry().equals("TW")) {
                res = res + "-Hant";
            } else {
                res = res + "-Hans";
            }
        }
        return res;
    }

    public HWLanguage getAppLanguage() {
        return JNIObject.getRegisteredObject(getAppLanguagePtr(), HWLanguage.class);
    }
    public HWLanguage getVoiceLanguage() {
        return JNIObject.getRegisteredObject(getVoiceLanguagePtr(), HWLanguage.class);
    }
    public HWLanguage getDefaultLanguage() {
        return JNIObject.getRegisteredObject(getDefaultLanguagePtr(), HWLanguage.class);
    }
    // endregion

    // region Native init / release
    private static native long init(long[] availableLanguages, long[] voiceLanguages, long defaultLanguage);
    // endregion

    // region Public
    public HWLanguage findSystemAppLanguage() {
        return JNIObject.getRegisteredObject(findSystemAppLanguagePtr(), HWLanguage.class);
    }

    public void setAppLanguage(HWLanguage value) {
        // Only the pointer is handed over, and a null value throws before native code is reached.
        this.installAppLanguage(value.getNativePtr());
    }

    public HWLanguage findSystemVoiceLanguage() {
        return JNIObject.getRegisteredObject(findSystemVoiceLanguagePtr(), HWLanguage.class);
    }

    public void setVoiceLanguage(HWLanguage value) {
        this.installVoiceLanguage(value.getNativePtr());
    }
    // endregion

    // region Native Public
    private native long getAppLanguagePtr();
    private native long getVoiceLanguagePtr();
    private native long getDefaultLanguagePtr();

    private native long findSystemAppLanguagePtr();
    private native void installAppLanguage(long ptr);

    private native long findSystemVoiceLanguagePtr();
    private native void installVoiceLanguage(long ptr);

    // endregion
}
