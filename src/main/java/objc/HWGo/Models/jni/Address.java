/*
 * Wraps a native address that is also a geo object: getLocation turns the native location into an
 * Android Location, and the sub-type is read and written through the inherited property bag under
 * the AddressPropTypeSubType key.
 */
package objc.HWGo.Models.jni;

import android.location.Location;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGeoCore.jni.HWGeoObject;
import objc.HWGeoCore.jni.HWLocation;

public class Address extends CloudAddress implements HWGeoObject {

    protected Address(long ptr) {
        super(ptr);
    }

    public Address() {
        super(init());
    }

    @Override
    public Location getLocation() {
        HWLocation loc = getRegisteredObject(getLocationPtr(), HWLocation.class);
        Location ret = HWLocation.toLocation(loc);
        // The HWLocation wrapper is needed only for the conversion, so it goes to markAsFree once
        // ret holds the result.
        markAsFree(loc);
        return ret;
    }

    public java.lang.String getSubType()
    {
        return getProperties().getStringForType(AddressPropTypeSubType);
    }
    public void setSubType(java.lang.String value)
    {
        getProperties().setValueForType(value, AddressPropTypeSubType);
    }

    protected native static long init();

    private native long getLocationPtr();

}
