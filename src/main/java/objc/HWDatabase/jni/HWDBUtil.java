/*
 * Callback that receives a database manager to work with.
 */
package objc.HWDatabase.jni;

public interface HWDBUtil {

    public void handleDatabase(HWDBManager dbManager);
}
