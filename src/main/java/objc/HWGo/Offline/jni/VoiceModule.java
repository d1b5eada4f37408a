/*
 * A navigator module for voice output built on an AndroidAudioHelper, with an on/off switch held
 * in native code.
 */
package objc.HWGo.Offline.jni;

import objc.HWAudio.jni.AndroidAudioHelper;
import objc.HWNavigation.jni.HWGeoNavigatorModule;

public class VoiceModule extends HWGeoNavigatorModule
{
    public final static  String ModuleKey = "VoiceModule";

    static { configure(); }

    private static native long init(long audioHelper);
    private static native void configure();

    public VoiceModule( AndroidAudioHelper audioHelper )
    {
        // audioHelper must be non-null, since its native pointer is read before the module is
        // created.
        super( init(audioHelper.getNativePtr()) );
    }

    protected VoiceModule( long ptr )
    {
        super( ptr );
    }

    public native boolean isEnabled();
    public native void    setEnabled( boolean enabled );

}
