package objc.HWGo.Geo.jni;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCore.jni.HWError;
import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressPropertyUtil;
import objc.HWGo.Models.jni.AddressUtil;

@RunWith(RobolectricTestRunner.class)
public class GeoHelperTest
{
    private static List<Address> find(GeoHelper helper, String text, HWError[] error)
    {
        GeoAddressSearch search = new GeoAddressSearch();
        search.setSearchText(text);
        List<Address> found = new ArrayList<>();
        helper.findAddressesForSearch(search, (addresses, e) -> {
            found.addAll(addresses);
            error[0] = e;
        });
        return found;
    }

    @Test
    public void textQueryFindsASavedAddress()
    {
        HWDBManager dbManager = Databases.open(1);
        AddressPropertyUtil propertyUtil = new AddressPropertyUtil();
        propertyUtil.installDatabase(dbManager);
        AddressUtil addressUtil = new AddressUtil();
        addressUtil.installDatabase(dbManager);
        addressUtil.installPropertyUtil(propertyUtil);
        Address office = new Address();
        office.getProperties().setValueForType("Main Office", CloudAddress.AddressPropTypeTitle);
        office.getProperties().setValueForType(55.75, CloudAddress.AddressPropTypeLat);
        office.getProperties().setValueForType(37.62, CloudAddress.AddressPropTypeLon);
        office.setSubType(CloudAddress.AddressSubTypeFavorite);
        addressUtil.saveAndCheckAddress(office, 1, () -> {});

        GeoHelper helper = Geos.helper(dbManager);
        HWError[] error = new HWError[1];
        List<Address> found = find(helper, "office", error);
        Assert.assertNull(error[0]);
        Assert.assertEquals(1, found.size());
        Assert.assertEquals("Main Office", found.get(0).getProperties().getStringForType(CloudAddress.AddressPropTypeTitle));
        Assert.assertEquals(55.75, found.get(0).getLocation().getLatitude(), 1e-9);

    }
}
