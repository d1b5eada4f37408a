/*
 * Wraps a native language object in a Java handle. Each instance holds a native pointer, either
 * newly created by init from six code strings or obtained from one of the native preset lookups.
 * The static preset getters fetch a native pointer and resolve it through
 * JNIObject.getRegisteredObject into an HWLanguage, so callers only handle Java objects.
 * getStringLanguageWithEncoding formats the language as text using one of the encoding constants.
 */
package objc.HWLanguage.jni;

import objc.jnisupport.jni.JNIObject;

public class HWLanguage extends JNIObject {

    /**
     * Encoding selectors for getStringLanguageWithEncoding, numbered 0 to 4; the int is passed
     * unchanged to the native method.
     */
    public static final int HWLanguageEncoding_xx = 0;
    public static final int HWLanguageEncoding_xxx = 1;
    public static final int HWLanguageEncoding_xx_underline_XX = 2; // en_US
    public static final int HWLanguageEncoding_xx_dash_XX = 3; // en-US
    public static final int HWLanguageEncoding_xx_country_code = 4;

    /**
     * Adopts an existing native pointer without creating a new native object.
     */
    protected HWLanguage(long cPtr) {
        super(cPtr);
    }

    // region Constructors
    public HWLanguage(String languageCode26, String region, String language, String code3, String shortFormat, String language639) {
        // The native init builds the object from the six strings and returns its pointer, which
        // the superclass stores.
        super(init(languageCode26, region, language, code3, shortFormat, language639));
    }
    // endregion

    // region Getters / Setters
    public static HWLanguage getEnglishLanguage() {
        // Each preset getter follows the same pattern: the native lookup returns a pointer, and
        // getRegisteredObject maps it to an HWLanguage.
        return JNIObject.getRegisteredObject(getEnglishLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getRussianLanguage() {
        return JNIObject.getRegisteredObject(getRussianLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getItalianLanguage() {
        return JNIObject.getRegisteredObject(getItalianLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getFranceLanguage() {
        return JNIObject.getRegisteredObject(getFranceLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getSpanishLanguage() {
        return JNIObject.getRegisteredObject(getSpanishLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getGermanLanguage() {
        return JNIObject.getRegisteredObject(getGermanLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getChinaLanguage() {
        return JNIObject.getRegisteredObject(getChinaLanguagePtr(), HWLanguage.class);
    }
    public static HWLanguage getJapaneseLanguage() {
        return JNIObject.getRegisteredObject(getJapaneseLanguagePtr(), HWLanguage.class);
    }
    // endregion

    // region Native init / release
    private static native long init(String languageCode26, String region, String language, String code3, String shortFormat, String language639);

    private static native long getEnglishLanguagePtr();
    private static native long getRussianLanguagePtr();
    private static native long getItalianLanguagePtr();
    private static native long getFranceLanguagePtr();
    private static native long getSpanishLanguagePtr();
    private static native long getGermanLanguagePtr();
    private static native long getChinaLanguagePtr();
    private static native long getJapaneseLanguagePtr();
    // endregion

    // region Public
    public native String getStringLanguageWithEncoding(int encoding); // e.g. encoding = 2 ->  xx_XX ( en_US )
    // endregion
}
