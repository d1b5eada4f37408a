// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoRecorder's natives under Robolectric.
// While recording, each fix of the locator is added to a CSV track file in the documents folder, written
// through the recorder's FromObjC file calls.
package objcstub;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWFileManager;
import objc.HWGeoCore.jni.HWGeoRecorder;

@Implements(HWGeoRecorder.class)
public class ShadowHWGeoRecorder extends ShadowJNIObject {
    static final class State {
        long self;
        boolean recording;
        String file;
        final List<double[]> fixes = new ArrayList<>();
        double[] original = new double[0], route = new double[0];
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    @Implementation
    protected static long init(long locatorPtr) {
        State s = new State();
        s.self = Core.put(s);
        ShadowHWGeoLocator.listen(locatorPtr, fix -> {
            if (s.recording) {
                s.fixes.add(fix);
                write(s);
            }
        });
        return s.self;
    }

    private static boolean file(State s, String call, String... args) {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        return (Boolean) Core.fromObjC(Core.peer(s.self), call, types, (Object[]) args);
    }

    private static void section(StringBuilder out, String name, double[] track) {
        for (int i = 0; i < Geo.count(track); i++)
            out.append(String.format(Locale.US, "%s,%.7f,%.7f,%.1f,%.1f,%.1f,%n", name, track[i * 5], track[i * 5 + 1], track[i * 5 + 2], track[i * 5 + 3], track[i * 5 + 4]));
    }

    private static void write(State s) {
        if (s.file == null) return;
        StringBuilder out = new StringBuilder("kind,latitude,longitude,altitude,course,speed,time\n");
        for (Map.Entry<String, String> e : s.fields.entrySet()) out.append("# ").append(e.getKey()).append('=').append(e.getValue()).append('\n');
        for (double[] f : s.fixes)
            out.append(String.format(Locale.US, "fix,%.7f,%.7f,%.1f,%.1f,%.1f,%.0f%n", f[0], f[1], f[2], f[3], f[4], f[6]));
        section(out, "original", s.original);
        section(out, "route", s.route);
        file(s, "writeToFileFromObjC", s.file, out.toString());
    }

    private State s() { return state(); }

    @Implementation protected void saveOriginalTrack(long trackPtr) { s().original = ShadowReferencedGeoTrack.points(trackPtr); write(s()); }
    @Implementation protected void saveRoute(long routePtr) { s().route = ShadowReferencedGeoTrack.points(routePtr); write(s()); }
    @Implementation protected String getExportFile() { return s().file; }

    @Implementation
    public void startRecording(boolean createTemporaryMetadataFile) {
        State s = s();
        String dir = (String) Core.fromObjC(HWFileManager.class, "getDocumentDirectoryPathFromObjC", new Class<?>[0]);
        s.file = new File(dir, "track_" + System.currentTimeMillis() + ".csv").getPath();
        s.recording = true;
        file(s, "createFileFromObjC", s.file);
        if (createTemporaryMetadataFile) file(s, "createFileFromObjC", s.file + ".meta");
        write(s);
    }

    @Implementation
    public void stopAndClearRecording() {
        State s = s();
        if (s.file != null) {
            file(s, "deleteFileFromObjC", s.file);
            file(s, "deleteFileFromObjC", s.file + ".meta");
        }
        s.recording = false;
        s.file = null;
        s.fixes.clear();
        s.fields.clear();
        s.original = s.route = new double[0];
    }

    @Implementation public void saveAdditionalField(String key, String value) { s().fields.put(key, value); write(s()); }
}
