/*
 * Gives native and Java callers the app's files directory through a static context.
 */
package objc.HWCore.jni;

import android.content.Context;

public class HWFileManager {
    private static Context context;

    public static void setContext(Context con) {
        context = con;
    }

    /**
     * setContext must have been called first; with a null context this throws
     * NullPointerException.
     */
    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    private static String getDocumentDirectoryPathFromObjC() {
        return getFilesDirPath();
    }
}
