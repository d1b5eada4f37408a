package objc.HWSettings.jni;

import java.util.Date;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWDatabase.jni.Databases;

@RunWith(RobolectricTestRunner.class)
public class HWSettingsTest
{
    @Test
    public void valuesOfEachTypeStayAfterAReload()
    {
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        boolean[] reloaded = {false};
        settings.reloadSettings(() -> reloaded[0] = true);
        Assert.assertTrue(reloaded[0]);
        Assert.assertEquals("", settings.getString("SettingsKeyAppID"));
        Assert.assertFalse(settings.hasSettings("SettingsKeyAppID"));

        settings.setInt("Int", 3);
        settings.setBoolean("Bool", true);
        settings.setString("String", "on");
        settings.setDouble("Double", 2.5);
        settings.setDate("Date", new Date(1500000000000L));
        settings.set("Int", 7, 2);
        settings.getPropertyRecord("Record").setIntValue(4);
        settings.setInt("Removed", 1);
        settings.removeSettings("Removed");

        settings.reloadSettings(() -> {});
        Assert.assertEquals(3, settings.getInt("Int"));
        Assert.assertEquals(7, settings.getInt("Int", 2));
        Assert.assertTrue(settings.getBoolean("Bool"));
        Assert.assertEquals("on", settings.getString("String"));
        Assert.assertEquals(2.5, settings.getDouble("Double"), 0);
        Assert.assertEquals(new Date(1500000000000L), settings.getDate("Date"));
        Assert.assertEquals(4, settings.getPropertyRecord("Record").getIntValue());
        Assert.assertFalse(settings.hasSettings("Removed"));
        Assert.assertEquals(0, settings.getPropertyRecord("Missing").getIntValue());
    }
}
