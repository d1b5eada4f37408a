/*
 * Records tracks and routes through a native recorder bound to a locator, and performs the file
 * work that the native side hands to Java. Tracks and routes are passed by native pointer. The
 * native side supplies the export file path, which exportRecording copies into a TrackArchive
 * folder on external storage and returns as a file URI. The private FromObjC methods have no Java
 * caller here; they are reached through JNI to create, write and delete files.
 */
package objc.HWGeoCore.jni;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import objc.HWGo.Models.jni.Route;
import objc.jnisupport.jni.JNIObject;

public class HWGeoRecorder extends JNIObject {

    private Context context;

    protected HWGeoRecorder(long nativePtr) {
        super(nativePtr);
    }

    public HWGeoRecorder(Context context, HWGeoLocator locator) {
        // The locator's native pointer goes to init, so the locator must exist first; a null
        // locator throws NullPointerException.
        super(HWGeoRecorder.init(locator.getNativePtr()));
        this.context = context;
    }

    private native static long init(long locatorPtr);

    // Internal API
    private native void saveOriginalTrack(long trackPtr);
    private native void saveRoute(long routePtr);
    private native String getExportFile();
    // Public api

    public void recordTrack(HWGeoTrack track) {
        this.saveOriginalTrack(track.getNativePtr());
    }

    public void recordRoute(Route route) {
        this.saveRoute(route.getNativePtr());
    }

    public native void startRecording(boolean createTemporaryMetadataFile);

    public native void stopAndClearRecording();

    public native void saveAdditionalField(String key, String value);

    public Uri exportRecording() {
        Uri uri = null;
        String exportFile = getExportFile();
        if (exportFile != null) {
            File source = new File(exportFile);
            // Example: an export file /a/b/track1 is copied to TrackArchive/track1 under the
            // external storage root, keeping the source file name.
            String targetFolderPath = Environment.getExternalStorageDirectory() + File.separator + "TrackArchive" + File.separator;
            File targetFolder = new File(targetFolderPath);
            // mkdir creates only the last folder, so the external storage root must already exist.
            if (targetFolder.exists() || targetFolder.mkdir()) {
                File target = new File(targetFolder.getPath() + File.separator + source.getName());
                try {
                    FileChannel inChannel = new FileInputStream(source).getChannel();
                    FileChannel outChannel = new FileOutputStream(target).getChannel();

                    // A copy failure is logged and no URI is returned for the target.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inChannel.close();
                    outChannel.close();
                } catch (Exception e) {
                    Log.e("HWGeo", e.getLocalizedMessage());
                    return null;
                }
                // Returns null when there is no export file, the folder could not be created, or
                // the copy failed.
                uri = Uri.fromFile(target);
            }
        }
        return uri;
    }

    /////////////////////////////////////////////////
    //// File IO
    /////////////////////////////////////////////////

    private boolean writeStringToFile(String path, String string) {
        boolean success = false;
        try {
            // createFile also returns true for an existing file, so the write goes ahead unless an
            // IOException occurred.
            if (this.createFile(path)) {
                // Append is false, so an existing file is truncated and ends up holding only this
                // string, encoded in the platform default charset.
                FileOutputStream fos = new FileOutputStream(path, false);
                fos.write(string.getBytes());
                fos.close();
                success = true;
            }
        } catch (Exception e) {
            Log.e("HWGeo", e.getLocalizedMessage());
        }
        return success;
    }

    private boolean writeToFileFromObjC(String filePath, String contentData) {
        return this.writeStringToFile(filePath, contentData);
    }

    private boolean createFile(String filePath) {
        boolean success = true;
        try {
            File newFile = new File(filePath);
            if (!newFile.exists()) {
                // Success depends only on whether an IOException is thrown, not on createNewFile's
                // return value.
                newFile.createNewFile();
            }
        } catch(IOException e) {
            Log.e("HWGeo", e.getLocalizedMessage());
            success = false;
        }
        return success;
    }

    private boolean createFileFromObjC(String filePath) {
        return this.createFile(filePath);
    }

    private boolean deleteFile(String filePath) {
        File recordingFile = new File(filePath);
        if(recordingFile.exists()){
            recordingFile.delete();
        }
        // Returns true whether or not the file existed and whatever delete reports.
        return true;
    }

    private boolean deleteFileFromObjC(String filePath) {
        return this.deleteFile(filePath);
    }
}
