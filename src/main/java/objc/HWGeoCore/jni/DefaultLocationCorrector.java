/*
 * Location corrector with no Java logic of its own; init() creates the native object that
 * BaseLocationCorrector calls.
 */
package objc.HWGeoCore.jni;

public class DefaultLocationCorrector extends BaseLocationCorrector {

    protected DefaultLocationCorrector(long nativePtr) {
        super(nativePtr);
    }

    public DefaultLocationCorrector() {
        super(DefaultLocationCorrector.init());
    }

    private static native long init();
}
