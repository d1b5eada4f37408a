package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The file, console and network work of the SDK's logger. Log files live in the store directory
 * (FileStore.getStorageRoot), where the logger lists them for upload.
 */
public final class PlatformIo
{
    private PlatformIo()
    {
    }

    public static void appendLogDirectory(Context context, StringBuilder sb)
    {
        sb.append(FileStore.getStorageRoot(context));
    }

    /**
     * Writes text to the file at path, after what it holds when append is set.
     */
    public static void writeText(Context context, String path, String text, boolean append)
    {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"))
        {
            out.write(text);
        }
        catch (Exception e)
        {
            Log.w(DeviceInfo.getLogTag(), "Cannot write " + path, e);
        }
    }

    /**
     * writeText closes each file as it writes, so no write is ever pending here.
     */
    public static void flushFiles()
    {
    }

    /**
     * Only messages with text are written to a file.
     */
    public static boolean shouldWrite(String message)
    {
        return !StringUtil.isEmpty(message);
    }

    public static long getFileSize(Context context, String name)
    {
        return new File(FileStore.getStorageRoot(context), name).length();
    }

    public static boolean isOnWifi(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = (manager == null) ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return (caps != null) && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static void printLine(boolean error, String line)
    {
        Log.println(error ? Log.ERROR : Log.DEBUG, DeviceInfo.getLogTag(), line);
    }

    public static void describeThrowable(Throwable tx, StringBuilder sb)
    {
        StringWriter trace = new StringWriter();
        tx.printStackTrace(new PrintWriter(trace));
        sb.append(trace);
    }

    public static void appendMemoryInfo(StringBuilder sb)
    {
        Runtime runtime = Runtime.getRuntime();
        sb.append("Memory: free=").append(runtime.freeMemory())
          .append(" total=").append(runtime.totalMemory())
          .append(" max=").append(runtime.maxMemory()).append('\n');
    }

    public static void appendPlatformInfo(StringBuilder sb)
    {
        sb.append("Platform: ").append(DeviceInfo.getOsName()).append(' ').append(DeviceInfo.getOsVersion())
          .append(" (API ").append(Build.VERSION.SDK_INT).append(") ")
          .append(DeviceInfo.getDeviceName()).append('\n');
    }

    public static void runAsync(Runnable task)
    {
        HalFactory.createThread(task).start();
    }

    /**
     * Posts the named log file to url and returns the HTTP status code, or -1 when it cannot be
     * sent.
     */
    public static int uploadFile(Context context, String url, String name)
    {
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(new File(FileStore.getStorageRoot(context), name)))
        {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream())
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    out.write(buffer, 0, n);
                }
            }
            return connection.getResponseCode();
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * The device section of a diagnostics report: the platform line, then the app's name and
     * version.
     */
    public static void appendDeviceInfo(Context context, StringBuilder sb)
    {
        sb.append("\n\nDevice:\n");
        appendPlatformInfo(sb);
        sb.append("App: ").append(DeviceInfo.getAppName(context)).append(' ')
          .append(DeviceInfo.getAppVersion(context)).append('\n');
    }
}
