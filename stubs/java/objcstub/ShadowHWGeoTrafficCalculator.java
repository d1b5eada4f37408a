// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWGeoTrafficCalculator's natives under
// Robolectric: traffic infos parsed from JSON, a list of jam factors given as numbers or as objects with a
// "jamFactor", either alone or as the first list in an object.
package objcstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;

@Implements(HWGeoTrafficCalculator.class)
public class ShadowHWGeoTrafficCalculator extends ShadowJNIObject {
    @Implementation protected static long init(long servicePtr) { return Core.put(servicePtr); }

    /** Jam factors from the JSON; none when it is empty or not JSON. */
    static double[] parse(String json) {
        if (json == null || json.trim().isEmpty()) return new double[0];
        try {
            Object root = new JSONTokener(json).nextValue();
            JSONArray list = root instanceof JSONArray ? (JSONArray) root : null;
            if (root instanceof JSONObject)
                for (Iterator<String> keys = ((JSONObject) root).keys(); keys.hasNext() && list == null; )
                    list = ((JSONObject) root).optJSONArray(keys.next());
            if (list == null) return new double[0];
            double[] out = new double[list.length()];
            for (int i = 0; i < out.length; i++) {
                JSONObject item = list.optJSONObject(i);
                out[i] = item != null ? item.optDouble("jamFactor", 0) : list.optDouble(i, 0);
            }
            return out;
        } catch (JSONException e) {
            return new double[0];
        }
    }

    static long[] infos(double[] jams) {
        long[] out = new long[jams.length];
        for (int i = 0; i < jams.length; i++) out[i] = Core.put(jams[i]);
        return out;
    }

    @Implementation protected static long[] getTrafficInfoPtrsFromJsonString(String json) { return infos(parse(json)); }
}
