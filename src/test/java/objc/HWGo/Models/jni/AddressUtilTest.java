package objc.HWGo.Models.jni;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilTest
{
    private AddressUtil addressUtil;

    @Before
    public void setUp()
    {
        HWDBManager dbManager = Databases.open(1);
        AddressPropertyUtil propertyUtil = new AddressPropertyUtil();
        propertyUtil.installDatabase(dbManager);
        addressUtil = new AddressUtil();
        addressUtil.installDatabase(dbManager);
        addressUtil.installPropertyUtil(propertyUtil);
    }

    private static Address address(String title, String subType, double lat)
    {
        Address address = new Address();
        address.getProperties().setValueForType(title, CloudAddress.AddressPropTypeTitle);
        address.setSubType(subType);
        address.getProperties().setValueForType(lat, CloudAddress.AddressPropTypeLat);
        return address;
    }

    private List<Address> favorites(int user)
    {
        List<Address> out = new ArrayList<>();
        addressUtil.loadFavoriteAddresses(user, out::addAll);
        return out;
    }

    @Test
    public void savedAddressLoadsBackWithItsProperties()
    {
        addressUtil.saveAndCheckAddress(address("Office", CloudAddress.AddressSubTypeFavorite, 55.75), 1, () -> {});
        List<Address> loaded = favorites(1);
        Assert.assertEquals(1, loaded.size());
        Assert.assertEquals("Office", loaded.get(0).getProperties().getStringForType(CloudAddress.AddressPropTypeTitle));
        Assert.assertEquals(CloudAddress.AddressSubTypeFavorite, loaded.get(0).getSubType());
        Assert.assertEquals(55.75, loaded.get(0).getLocation().getLatitude(), 0);
        Assert.assertTrue(favorites(2).isEmpty());
    }
}
