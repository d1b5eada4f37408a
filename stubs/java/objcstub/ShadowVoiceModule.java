// Stand-in for the native core library: answers objc.HWGo.Offline.jni.VoiceModule's natives under Robolectric:
// when enabled, each turn of the navigated track is announced through the audio helper once on approach
// (300 m) and once at it (30 m), in the distance units of the current system.
package objcstub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Offline.jni.VoiceModule;

@Implements(VoiceModule.class)
public class ShadowVoiceModule extends ShadowHWGeoNavigatorModule {
    static final double APPROACH = 300, AT = 30;

    static final class State extends Module {
        final long helper;
        boolean enabled;
        List<Geo.Turn> turns = new ArrayList<>();
        final Set<String> said = new HashSet<>();

        State(long helper) { this.helper = helper; }

        @Override
        void trackStarted() {
            turns = Geo.turns(nav.points);
            said.clear();
        }

        @Override void trackStopped() { turns = new ArrayList<>(); }

        @Override
        void moved(double[] fix) {
            Geo.Turn t = enabled && nav.points != null ? Geo.next(turns, nav.traveled) : null;
            if (t == null) return;
            double d = t.along - nav.traveled;
            String what = t.finish() ? "you arrive" : t.angle < 0 ? "turn left" : "turn right";
            if (d <= AT && said.add(t.index + "at")) say(Character.toUpperCase(what.charAt(0)) + what.substring(1));
            else if (d <= APPROACH && !said.contains(t.index + "at") && said.add(t.index + "approach"))
                say("In " + UIGeo.getValueAndUnitsForDistance(d, UIGeo.getCurrentDistanceSystem()) + " " + what);
        }

        void say(String phrase) { ShadowAndroidAudioHelper.speak(helper, phrase, error -> {}); }
    }

    @Implementation protected static void configure() { Core.configure(VoiceModule.class); }
    @Implementation protected static long init(long audioHelper) { return make(new State(audioHelper)); }

    @Implementation public boolean isEnabled() { return this.<State>state().enabled; }
    @Implementation public void setEnabled(boolean enabled) { this.<State>state().enabled = enabled; }
}
