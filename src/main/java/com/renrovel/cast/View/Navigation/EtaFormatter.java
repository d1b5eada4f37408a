/*
 * Turns the straight-line distance from the last location to an address into a short time label.
 */
package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.location.Location;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import java.util.Locale;

import objc.HWGo.Models.jni.Address;

/**
 *
 * ETA Formatter
 *
 */
final class EtaFormatter {

    /**
     * Throwing here stops instantiation even through reflection, leaving only the static method.
     */
    private EtaFormatter() {
        throw new AssertionError();
    }

    static String formatEta(Context context, Address address, Location lastLocation) {
        // Compute ETA string for the address
        double lat = address.getProperties().getDoubleForType(Address.AddressPropTypeLat);
        double lon = address.getProperties().getDoubleForType(Address.AddressPropTypeLon);
        Location addressLoc = new Location("");
        addressLoc.setLatitude(lat);
        addressLoc.setLongitude(lon);

        // distanceTo gives metres; the cast truncates toward zero.
        int r = (int) lastLocation.distanceTo(addressLoc);

        String roundedTimeS;

        // Under 1000 m the label shows 1. Otherwise kilometres are rounded, e.g. 2500 m gives
        // Math.round(2.5f) = 3, shown as ~3 followed by the short minutes string.
        if (r < 1000) {
            roundedTimeS = "1";
        } else {
            roundedTimeS = String.valueOf(Math.round(r / 1000.0f));
        }

        String timeFormat = "~%s " + HCApplication.instance.getBaseContext().getResources().getString(R.string.minutes_short);
        return String.format(Locale.ROOT, timeFormat, roundedTimeS);
    }
}
