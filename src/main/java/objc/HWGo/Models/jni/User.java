/*
 * Wraps a native user. The name and miles count go straight to native code, and the avatar is
 * stored as a Base64 JPEG string in the property bag. Miles levels and promo miles come back as
 * Java wrappers over native pointers. getDistanceSystem maps the stored units-type string onto an
 * HWGeo distance-system constant.
 */
package objc.HWGo.Models.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.List;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWGeoCore.jni.HWGeo;

public class User extends CloudUser {

    protected User(long ptr) {
        super(ptr);
    }

    public User() {
        super(init());
    }

    public User(User user) {
        // Builds a new native user from the given user's pointer through init2; a null argument
        // throws NullPointerException.
        super(init2(user.getNativePtr()));
    }

    protected native static long init();
    protected native static long init2(long user);

    public native String getName();
    public native void setName(String name);
    public native int getMilesCount();

    public Bitmap getAvatar()
    {
        Bitmap image = null;
        if (getProperties().isHaveNotEmptyProperty(CloudUser.UserPropTypeAvatar)) {
            String b64String = getProperties().getStringForType(CloudUser.UserPropTypeAvatar);
            // Flag 0 is Base64.DEFAULT. decodeByteArray returns null if the bytes are not an
            // image, so callers must handle null even when the property is set.
            byte[] data = Base64.decode(b64String, 0);
            image = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return image;
    }


    public void setAvatar(Bitmap newValue)
    {
        if (newValue != null) {
            java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
            // JPEG at quality 100 drops any alpha channel; the string is then encoded with
            // Base64.DEFAULT, matching the decoder in getAvatar.
            newValue.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String b64String = Base64.encodeToString(byteArray, 0);
            getProperties().setValueForType(b64String, CloudUser.UserPropTypeAvatar);
        } else {
            // The cast selects the String overload of setValueForType, storing null under the
            // avatar key.
            getProperties().setValueForType((String)null, CloudUser.UserPropTypeAvatar);
        }
    }

    public MilesLevel getMilesLevel() {
        return getRegisteredObject(getMilesLevelPtr(), MilesLevel.class);
    }

    public List<MilesLevel> getMilesLevels() {
        return getRegisteredObjects(getMilesLevelsPtr(), MilesLevel.class);
    }

    public List<PromoMiles> getPromoMiles() {
        return getRegisteredObjects(getPromoMilesPtr(), PromoMiles.class);
    }

    public int getDistanceSystem() {
        // A null units property, or anything other than feet or yards, is treated as metric.
        String unitType = getProperties().getStringForType(CloudUser.UserPropTypeUnitsType);

        int distanceSystem = HWGeo.HWGeoDistanceSystemMetrical;
        // Calling equalsIgnoreCase on the constant keeps a null unitType from throwing, and
        // because case is ignored, a stored YARDS still selects the yards system.
        if (CloudUser.UserUnitsTypeFeed.equalsIgnoreCase(unitType)) {
            distanceSystem = HWGeo.HWGeoDistanceSystemImperialWithFoots;
        } else if (CloudUser.UserUnitsTypeYards.equalsIgnoreCase(unitType)) {
            distanceSystem = HWGeo.HWGeoDistanceSystemImperialWithYards;
        }
        return distanceSystem;
    }


    private native long getMilesLevelPtr();

    private native long[] getMilesLevelsPtr();

    private native long[] getPromoMilesPtr();
}
