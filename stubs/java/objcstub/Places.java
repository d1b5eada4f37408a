// Stand-in for the native core library: the places its offline geocoder knows, which are the addresses the
// app's database holds (history and favourites), and points given as "lat, lon".
package objcstub;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import objc.HWCloud.Models.jni.CloudAddress;

final class Places {
    private Places() {}

    static final double NEAR = 100;
    private static final Pattern POINT = Pattern.compile("\\s*(-?\\d{1,2}(?:\\.\\d+)?)\\s*[,;\\s]\\s*(-?\\d{1,3}(?:\\.\\d+)?)\\s*");

    private static String[] textTypes() {
        return new String[]{CloudAddress.AddressPropTypeTitle, CloudAddress.AddressPropTypePlaceName, CloudAddress.AddressPropTypeStreet,
                CloudAddress.AddressPropTypeBuildNumber, CloudAddress.AddressPropTypeCity, CloudAddress.AddressPropTypeSubRegion,
                CloudAddress.AddressPropTypeState, CloudAddress.AddressPropTypeCountry, CloudAddress.AddressPropTypePostalCode};
    }

    /** An address handle at a point, titled with its coordinates. */
    static long point(double lat, double lon) {
        long ptr = ShadowCloudBaseObject.make();
        long properties = Core.<ShadowCloudBaseObject.State>get(ptr).properties;
        ShadowHWPropertyArray.set(properties, CloudAddress.AddressPropTypeLat, String.valueOf(lat));
        ShadowHWPropertyArray.set(properties, CloudAddress.AddressPropTypeLon, String.valueOf(lon));
        ShadowHWPropertyArray.set(properties, CloudAddress.AddressPropTypeTitle, String.format(Locale.US, "%.6f, %.6f", lat, lon));
        // A found place that is not saved is a local address.
        ShadowHWPropertyArray.set(properties, CloudAddress.AddressPropTypeSubType, CloudAddress.AddressSubTypeLocal);
        return ptr;
    }

    /** {lat, lon} of an address handle, or null. */
    static double[] at(long address) {
        long properties = Core.<ShadowCloudBaseObject.State>get(address).properties;
        String lat = ShadowHWPropertyArray.get(properties, CloudAddress.AddressPropTypeLat), lon = ShadowHWPropertyArray.get(properties, CloudAddress.AddressPropTypeLon);
        return lat == null || lon == null || lat.isEmpty() || lon.isEmpty() ? null : new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
    }

    /** The held addresses, one for each place (the same title at the same point counts once). */
    private static List<Long> held(String where, Object... args) {
        SQLiteDatabase db = ShadowHWDBManager.current();
        List<Long> out = new ArrayList<>();
        if (db == null) return out;
        Set<String> seen = new HashSet<>();
        for (long ptr : ShadowBaseObjectUtil.load(db, "Address", true, where, args)) {
            long properties = Core.<ShadowCloudBaseObject.State>get(ptr).properties;
            if (seen.add(ShadowHWPropertyArray.get(properties, CloudAddress.AddressPropTypeTitle) + "@" + java.util.Arrays.toString(at(ptr)))) out.add(ptr);
            else Core.free(ptr);
        }
        return out;
    }

    private static void byDistance(List<Long> places, double[] from) {
        if (from == null) return;
        places.sort(Comparator.comparingDouble(p -> at(p) == null ? Double.MAX_VALUE : Geo.distance(from[0], from[1], at(p)[0], at(p)[1])));
    }

    /** The places whose text holds the query (any case), nearest to from (a fix, or null) first. */
    static List<Long> find(String query, double[] from) {
        List<Long> out = new ArrayList<>();
        Matcher m = POINT.matcher(query);
        if (m.matches()) {
            out.add(point(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
            return out;
        }
        String[] types = textTypes();
        StringBuilder in = new StringBuilder();
        Object[] args = new Object[types.length + 1];
        for (int i = 0; i < types.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            args[i] = types[i];
        }
        args[types.length] = "%" + query.trim() + "%";
        out = held("local_id IN (SELECT parent_id FROM properties WHERE type IN (" + in + ") AND value LIKE ?)", args);
        byDistance(out, from);
        return out;
    }

    /** The places of a type (a POI type such as AddressTypeFood), nearest first. */
    static List<Long> ofType(String type, double[] from) {
        List<Long> out = held("local_id IN (SELECT parent_id FROM properties WHERE type = ? AND value = ?)", CloudAddress.AddressPropTypeType, type);
        byDistance(out, from);
        return out;
    }

    /** The nearest held place within 100 m of the point, else the point itself. */
    static long reverse(double lat, double lon) {
        List<Long> all = held("");
        byDistance(all, new double[]{lat, lon});
        long found = 0;
        if (!all.isEmpty() && at(all.get(0)) != null && Geo.distance(lat, lon, at(all.get(0))[0], at(all.get(0))[1]) <= NEAR) found = all.remove(0);
        for (long p : all) Core.free(p);
        return found != 0 ? found : point(lat, lon);
    }
}
