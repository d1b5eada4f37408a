package com.briroto.android.hal;

import android.content.Context;
import android.os.Environment;

import com.briroto.android.request.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Basic persistent storage backed by the filesystem.
 *
 */
class FileStore implements PreferenceStore
{
    private File directory = null;

    /**
     * Internal stores live under files/briroto[/namespace]; external ones under
     * Android/data/<package>/cache/briroto[/namespace] on external storage. An empty namespace
     * uses the base directory.
     */
    public FileStore(Context context, String namespace, boolean internal, boolean create)
    {
        // Check where we want to save the file
        if (internal)
        {
            // For example, namespace "prefs" gives <filesDir>/briroto/prefs.
            String path = getStorageRoot(context);
            if (!StringUtil.isEmpty(namespace)) { path = path + "/" + namespace; }
            directory = new File(path);
        }
        else
        {
            String path = "/Android/data/" + context.getPackageName() + "/cache/briroto";
            if (!StringUtil.isEmpty(namespace)) { path = path + "/" + namespace; }
            File root = Environment.getExternalStorageDirectory();
            directory = new File(root, path);
        }

        // Attempt to create the directory
        if (create)
        {
            try
            {
                // Failure to create is only logged; isAvailable later reports whether the
                // directory exists.
                directory.mkdirs();
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);
            }
        }
    }

    /**
     * The directory is made if it is missing; the fourth argument is not used. Returns null if the
     * directory does not exist afterwards or construction throws.
     */
    public static PreferenceStore createStore(Context context, String namespace, boolean internal, boolean preferExternal)
    {
        try
        {
            // Create store and bail if we can't properly allocate it
            FileStore store = new FileStore(context, namespace, internal, true);
            return (store.isAvailable()) ? store : null;
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    /**
     * The fourth argument is passed as the constructor's create flag: with false it opens only an
     * existing directory and yields null if it is absent.
     */
    public static PreferenceStore openStore(Context context, String namespace, boolean internal, boolean preferExternal)
    {
        try
        {
            // Create store and bail if we can't properly allocate it
            FileStore store = new FileStore(context, namespace, internal, preferExternal);
            return (store.isAvailable()) ? store : null;
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public static String getStorageRoot(Context context)
    {
        return context.getFilesDir().getPath() + "/briroto";
    }

    /**
     * A store is usable only once its directory exists on disk.
     */
    private boolean isAvailable()
    {
        return (null != directory) && directory.exists();
    }

    @Override
    public boolean contains(String key)
    {
        boolean exists = false;
        try
        {
            // Each key is a file name inside the directory; a key naming a subdirectory is not
            // reported as present.
            File file = new File(directory, key);
            exists = file.isFile();
        }
        catch (Throwable t) { }
        return exists;
    }

    @Override
    public boolean remove(String key)
    {
        boolean removed = false;
        try
        {
            File file = new File(directory, key);
            // Returns false when no file existed or deletion failed.
            removed = file.delete();
        }
        catch (Throwable t) { }
        return removed;
    }

    @Override
    public String getString(String key)
    {
        // Grab the bytes and convert it to a string
        try
        {
            byte[] bytes = getBytes(key);
            // Values are stored as UTF-8; a missing key yields null, not an empty string.
            return (null != bytes) ? new String(bytes, "UTF-8") : null;
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
            return null;
        }
    }

    @Override
    public boolean putString(String key, String value)
    {
        // Convert string to bytes and save it to store
        try
        {
            // A null value throws here and is reported as a failed write.
            byte[] bytes = value.getBytes("UTF-8");
            return putBytes(key, bytes, bytes.length);
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
            return false;
        }
    }

    @Override
    public byte[] getBytes(String key)
    {
        // Load existing file
        FileInputStream stream = null;
        try
        {
            File file = new File(directory, key);
            if (file.isFile())
            {
                // The buffer is sized from the file length at open time; the cast assumes the file
                // fits in an int.
                byte[] buffer = new byte[(int)file.length()];
                stream = new FileInputStream(file);
                // read may return fewer bytes than asked, so this loops until the buffer is full.
                for (int offset = 0, size = buffer.length; offset < size; )
                {
                    int amount = stream.read(buffer, offset, size - offset);
                    // At end of stream the loop stops early and the rest of the buffer stays
                    // zero-filled.
                    if (amount < 0)
                    {
                        break;
                    }
                    offset += amount;
                }
                return buffer;
            }
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }
        return null;
    }

    @Override
    public boolean putBytes(String key, byte[] buffer, int len)
    {
        // Create (if necessary) and open our file
        FileOutputStream stream = null;
        try
        {
            File file = new File(directory, key);
            // FileOutputStream truncates an existing file, so each put replaces the whole value.
            if (file.exists() || file.createNewFile())
            {
                stream = new FileOutputStream(file);
                // Only the first len bytes of buffer are written.
                stream.write(buffer, 0, len);
                return true;
            }
            else
            {
                Logger2.log(Logger2.LEVEL_ERROR, "Failed to create file " + file.getAbsolutePath());
            }
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }
        return false;
    }

    @Override
    public VectorList<String> getKeys()
    {
        // Obtain list of files from directory
        VectorList<String> list = new VectorList<String>();
        try
        {
            // listFiles returns null if the directory is missing or unreadable; that case gives an
            // empty list.
            File[] items = directory.listFiles();
            if (null != items)
            {
                // Filter for any valid file names
                for (File item : items)
                {
                    String name = item.getName();
                    // Subdirectories are listed too, since only empty names are skipped.
                    if (!StringUtil.isEmpty(name))
                    {
                        list.add(name);
                    }
                }
            }
        }
        catch (Throwable t) { }
        return list;
    }
}
