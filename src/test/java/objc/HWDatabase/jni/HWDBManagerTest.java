package objc.HWDatabase.jni;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.jnisupport.jni.JNIObject;

@RunWith(RobolectricTestRunner.class)
public class HWDBManagerTest
{
    @Test
    public void opensAfterNotFoundThroughTheEditableCopyAndUpdates()
    {
        Databases.install();
        HWDBManager dbManager = new HWDBManager("database", "db", 1);
        List<HWError> errors = new ArrayList<>();
        dbManager.openConnection((HWErrorCompletion) errors::add);
        Assert.assertEquals(1, errors.size());
        Assert.assertEquals(HWDBManager.DBErrorDatabaseNotFound, errors.get(0).getCode());
        Assert.assertEquals("HWDBManager", errors.get(0).getDomain());
        Assert.assertTrue(errors.get(0).getReason().contains("database.db"));

        dbManager.prepareEditableCopy();
        dbManager.openConnection((HWErrorCompletion) Assert::assertNull);
        List<Boolean> updates = new ArrayList<>();
        dbManager.checkForUpdate((JNIObject.JNIBooleanCallback) updates::add);
        HWDBManager newer = new HWDBManager("database", "db", 2);
        newer.openConnection((HWErrorCompletion) Assert::assertNull);
        newer.checkForUpdate((JNIObject.JNIBooleanCallback) updates::add);
        newer.updateDatabase((HWErrorCompletion) Assert::assertNull);
        newer.checkForUpdate((JNIObject.JNIBooleanCallback) updates::add);
        Assert.assertEquals(List.of(false, true, false), updates);
    }
}
