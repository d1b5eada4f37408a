/*
 * Standard map type view: a routing map view titled with the standard type name, which reports
 * that name only once the inherited ready flag is set.
 */
package com.renrovel.libs.HWGeo.maptypes;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.renrovel.libs.HWGeo.MapCore.MapEngine;
import com.renrovel.libs.HWGeo.MapCore.MapEngineListener;
import com.renrovel.libs.HWGeo.route.RoutingMapView;

import objc.HWGeoCore.jni.HWGeoLocationCorrector;

public class StandardMapType extends RoutingMapView implements ViewTreeObserver.OnGlobalLayoutListener, MapEngine{

    public static final String STANDARD_TYPE = "UIOSMMapTypeStandard";

    public StandardMapType(Context context, MapEngineListener listener, HWGeoLocationCorrector corrector) {
        super(context, listener, corrector);
        this.title = StandardMapType.STANDARD_TYPE;
    }

    @Override
    public String getMapType() {
        // Returns null while the inherited ready flag is false.
        return this.ready? StandardMapType.STANDARD_TYPE : null;
    }

    @Override
    public void setMapType(String str) {
    }
}
