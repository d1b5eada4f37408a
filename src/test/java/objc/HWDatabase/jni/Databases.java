package objc.HWDatabase.jni;

import android.app.Activity;

import org.junit.Assert;
import org.robolectric.Robolectric;

import objc.HWCore.jni.HWErrorCompletion;
import objc.HWCore.jni.HWFileManager;
import objc.jnisupport.jni.JNIObject;

/**
 * Opens the app's database as HCSplashController does, for the tests that need it.
 */
public class Databases
{
    public static void install()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HWFileManager.setContext(activity);
        JNIObject.installJNI(activity);
    }

    public static HWDBManager open(int version)
    {
        install();
        HWDBManager dbManager = new HWDBManager("database", "db", version);
        dbManager.prepareEditableCopy();
        dbManager.openConnection((HWErrorCompletion) Assert::assertNull);
        return dbManager;
    }
}
