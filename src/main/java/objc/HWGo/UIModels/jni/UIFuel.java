/*
 * Declares native lookups for fuel price and consumption unit labels.
 */
package objc.HWGo.UIModels.jni;

public class UIFuel {
    public  static native String getFuelPriceUnits(String distanceSystemString);

    public  static native String getFuelConsumptionUnits();
}
