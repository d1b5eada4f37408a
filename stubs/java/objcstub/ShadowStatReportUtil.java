// Stand-in for the native core library: answers objc.HWGo.Models.jni.StatReportUtil's natives under Robolectric.
// Consolidated reports: the first sums the latest reportsCount reports, the second all reports since the
// given date; distances, durations and miles add up, speeds and indexes are weighed by distance, and the
// fuel cost is the consumption over the distance at the given price.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudStatReport;
import objc.HWGo.Models.jni.StatReportUtil;

@Implements(StatReportUtil.class)
public class ShadowStatReportUtil extends ShadowBaseObjectUtil {
    @Implementation protected static long init() { return make(); }

    private static double number(long report, String type) {
        String v = ShadowHWPropertyArray.get(Core.<ShadowCloudBaseObject.State>get(report).properties, type);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static long consolidate(List<Long> reports, String unit, double price) {
        long out = ShadowCloudBaseObject.make();
        long p = Core.<ShadowCloudBaseObject.State>get(out).properties;
        double distance = 0, duration = 0, miles = 0, maxSpeed = 0, fuel = 0, safety = 0, eco = 0;
        for (long r : reports) {
            double d = number(r, CloudStatReport.StatReportPropTypeDistance);
            distance += d;
            duration += number(r, CloudStatReport.StatReportPropTypeDuration);
            miles += number(r, CloudStatReport.StatReportPropTypeMilesCount);
            maxSpeed = Math.max(maxSpeed, number(r, CloudStatReport.StatReportPropTypeMaxSpeed));
            fuel += d * number(r, CloudStatReport.StatReportPropTypeFuelConsumption);
            safety += d * number(r, CloudStatReport.StatReportPropTypeSafetyIndex);
            eco += d * number(r, CloudStatReport.StatReportPropTypeEcoIndex);
        }
        double consumption = distance > 0 ? fuel / distance : 0;
        String[][] values = {
                {CloudStatReport.StatReportPropTypeDistance, String.valueOf(distance)},
                {CloudStatReport.StatReportPropTypeDuration, String.valueOf(duration)},
                {CloudStatReport.StatReportPropTypeMilesCount, String.valueOf((int) miles)},
                {CloudStatReport.StatReportPropTypeMaxSpeed, String.valueOf(maxSpeed)},
                {CloudStatReport.StatReportPropTypeAvgSpeed, String.valueOf(duration > 0 ? distance / duration * 3.6 : 0)},
                {CloudStatReport.StatReportPropTypeFuelConsumption, String.valueOf(consumption)},
                {CloudStatReport.StatReportPropTypeSafetyIndex, String.valueOf(distance > 0 ? safety / distance : 0)},
                {CloudStatReport.StatReportPropTypeEcoIndex, String.valueOf(distance > 0 ? eco / distance : 0)},
                {CloudStatReport.StatReportPropTypeCurrency, unit},
                {CloudStatReport.StatReportPropTypeFuelConvertedCost, String.valueOf(consumption * distance / 100000 * price)}};
        for (String[] v : values) ShadowHWPropertyArray.set(p, v[0], v[1]);
        return out;
    }

    @Implementation
    protected void makeConsolidatedReports(int reportsCount, long fromDate, String userUnit, double carPricePerFuel, long callback) {
        Double from = Core.get(fromDate);
        List<Long> all = load(true, "");
        List<Long> latest = all.subList(Math.max(0, all.size() - reportsCount), all.size()), since = new ArrayList<>();
        for (long r : all) if (from == null || number(r, CloudStatReport.StatReportPropTypeCreatedDateTime) >= from) since.add(r);
        long first = consolidate(latest, userUnit, carPricePerFuel), second = consolidate(since, userUnit, carPricePerFuel);
        for (long r : all) Core.free(r);
        Core.callback(callback, first, second);
    }
}
