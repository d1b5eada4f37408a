/*
 * Java side of a native database manager. The constructor creates the native object with init.
 * Connection, update-check and update calls register a Java callback and pass its handle to native
 * code. getStatement returns the registered HWDBStatement for a native statement. Backup and
 * restore run in Java, copying the database file between the app's files directory and a fixed
 * folder on external storage. The static block registers HWErrorCompletion with HWError as a
 * callback class and runs configure before any instance exists.
 */
package objc.HWDatabase.jni;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.HWCore.jni.HWFileManager;
import objc.jnisupport.jni.JNIObject;

public class HWDBManager extends JNIObject {

	/**
	 * Used only to build the file name for backup and restore, e.g. "app" and "db" give "app.db".
	 */
	private String databaseName;
	private String databaseExtension;

	public static final String CommonDataContextKey = "DBManager";
	/**
	 * Assigned nowhere in Java, so 0 until set.
	 */
	public static int DBErrorDatabaseNotFound;

	static {
		JNIObject.registerCallbackClass(HWErrorCompletion.class, HWError.class);
		configure();
	}

	/**
	 * init runs before the fields are set, and its returned pointer becomes this object's native
	 * handle.
	 */
	public HWDBManager(String dbName, String extension, int version) {
		super(init(dbName, extension, version));
		databaseName = dbName;
		databaseExtension = extension;
	}

	/**
	 * registerCallback turns the completion into a long handle, and that handle, not the object,
	 * is what native code receives.
	 */
	public void openConnection(HWErrorCompletion completion) {
		long callbackPtr = JNIObject.registerCallback(completion);
		openConnectionToDatabaseWithCompletion(callbackPtr);
	}

	public void prepareEditableCopy(){
		createEditableCopyOfDatabaseIfNeeded();
	}

	public void closeConnection(HWErrorCompletion completion) {
		long callbackPtr = JNIObject.registerCallback(completion);
		closeConnectionToDatabaseWithCompletion(callbackPtr);
	}

	public void checkForUpdate(JNIObject.JNIBooleanCallback boolCompletion) {
		long callbackPtr = JNIObject.registerCallback(boolCompletion);
		checkDatabaseForUpdateWithCompletion(callbackPtr);
	}

	public void updateDatabase(HWErrorCompletion completion) {
		long callbackPtr = JNIObject.registerCallback(completion);
		updateDatabaseForUpdateWithCompletion(callbackPtr);
	}

	/**
	 * Looks up the wrapper already registered for the returned pointer rather than constructing a
	 * new one.
	 */
	public HWDBStatement getStatement(String query) {
		long ptr = getStatementPtr(query);
		HWDBStatement statement = HWDBStatement
				.getRegisteredObject(ptr, HWDBStatement.class);
		return statement;
	}

	/**
	 * Copies files/name.ext to the same name in the external folder, creating that folder if
	 * needed; failures are only logged.
	 */
	public void backupDatabase() {
		String filePath = HWFileManager.getFilesDirPath();
		File file = new File(filePath);
		File source = new File(file.getPath() + File.separator + databaseName + "." + databaseExtension);
		String backUpPath = Environment.getExternalStorageDirectory() + File.separator + "roadview" + File.separator;
		File backupDir = new File(backUpPath);
		File destination = new File(backupDir.getPath() + File.separator + databaseName + "." + databaseExtension);
		copyFile(source, backupDir, destination);
	}

	/**
	 * Reverse of backupDatabase; the files directory is the folder passed for creation.
	 */
	public void restoreDatabase() {
		String filePath = HWFileManager.getFilesDirPath();
		File file = new File(filePath);
		File destination = new File(file.getPath() + File.separator + databaseName + "." + databaseExtension);
		String backUpPath = Environment.getExternalStorageDirectory() + File.separator + "roadview" + File.separator;
		File backupDir = new File(backUpPath);
		File source = new File(backupDir.getPath() + File.separator + databaseName + "." + databaseExtension);
		copyFile(source, file, destination);
	}

	/**
	 * backupDir is the destination's parent and is created with a single mkdir, so its own parent
	 * must already exist. If either stream fails to open, the copy is skipped and finally closes
	 * whichever channel opened. Example: a missing source throws before dst is opened, so nothing
	 * is closed.
	 */
	private void copyFile(File source, File backupDir, File destination) {
		try {
			if (!backupDir.exists()) {
				if (!backupDir.mkdir()) {
					Log.e("DBManager", "cant make directory for copy database");
				}
			}

			FileChannel src = null;
			FileChannel dst = null;
			try {
				try {
					src = new FileInputStream(source).getChannel();
					dst = new FileOutputStream(destination).getChannel();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (src != null && dst != null)
					src.transferTo(0, src.size(), dst);
			}
			finally {
				if (src != null)
					src.close();
				if (dst != null)
					dst.close();
			}
		} catch (IOException io) {
			Log.e("DBManager", io.getLocalizedMessage());
		}
	}

	private native long getStatementPtr(String query);

	protected native void createEditableCopyOfDatabaseIfNeeded();

	protected native void openConnectionToDatabaseWithCompletion(long hwErrorCompletionPtr);

	protected native void closeConnectionToDatabaseWithCompletion(long hwErrorCompletionPtr);

	private native void checkDatabaseForUpdateWithCompletion(long ptr);

	private native void updateDatabaseForUpdateWithCompletion(long ptr);

	protected native static long init(String dbName, String extension, int version);

	public native static String runSQLQuery(String query, String reference);

	protected static native void configure();
}
