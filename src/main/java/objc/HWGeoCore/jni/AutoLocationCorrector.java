/*
 * Location corrector whose behaviour comes entirely from the native object created by its init(),
 * using BaseLocationCorrector's conversions.
 */
package objc.HWGeoCore.jni;

public class AutoLocationCorrector extends BaseLocationCorrector {

    protected AutoLocationCorrector(long nativePtr) {
        super(nativePtr);
    }

    public AutoLocationCorrector() {
        super(AutoLocationCorrector.init());
    }

    private static native long init();
}
