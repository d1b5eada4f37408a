/*
 * Wraps one HttpURLConnection behind the PropertyStore interface for a single request and response
 * exchange. Callers open a URL, then set timeouts, redirects, method, headers and body, call send,
 * and read the response code, headers and body. Every setter does nothing until open has produced
 * a connection. The body is read once, lazily, on the first call to getResponseBytes,
 * getResponseText or getContentLength, and is cached in responseBytes and responseText. Failures
 * are logged or swallowed instead of thrown, so callers see them as null or zero results, and
 * close disconnects off the main thread.
 */
package com.briroto.android.hal;

import android.os.Build;
import android.os.Looper;

import com.briroto.android.request.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

class HttpConnection implements PropertyStore
{
    /**
     * Runs once when the class loads, and any failure to set the property is ignored so that
     * loading still succeeds.
     */
    static
    {
        try
        {
            // Disable connection keep-alive on API levels below 8.
            if (Build.VERSION.SDK_INT < 8)
            {
                System.setProperty("http.keepAlive", "false");
            }
        }
        catch (Throwable ignore) {}
    }

    /**
     * Null until open succeeds and again after close, and every method that touches the network
     * checks it first.
     */
    private HttpURLConnection connection = null;
    /**
     * Set by readResponse before it reads, so a failed read is never retried and later calls
     * return whatever was cached.
     */
    private boolean           fetched;
    private String            url = null;
    /**
     * Method code as handled by setMethod: 2 is POST, 3 is PUT, 4 is DELETE, and anything else,
     * including this starting 1, is GET.
     */
    private int               method = 1;
    /**
     * bodyLength may be shorter than bodyBytes when it comes from setBodyBytes, and only the first
     * bodyLength bytes are sent.
     */
    private int               bodyLength;
    private byte[]            bodyBytes;
    private byte[]            responseBytes = null;
    private String            responseText = null;

    public HttpConnection()
    {
    }

    @Override
    public void open(String url)
    {
        try
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "URL: \"" + url + "\"");

            // Ensure we have a network.
            if (!ConnectivityChecker.isConnected())
            {
                Logger2.log(Logger2.LEVEL_VERBOSE, "[BrirotoHttpConnection.setUrl] Not connected");
                // Returning here skips the failure log below and leaves url unchanged.
                return;
            }

            // Open the connection.
            URL theUrl = new URL(url);
            connection = (HttpURLConnection)theUrl.openConnection();
            if (null != connection)
            {
                // Set up hostname verifier.
                configureHostnameVerifier(theUrl, connection);
            }
            // Reached only when parsing the URL and openConnection did not throw.
            this.url = url;
        }
        catch (Throwable ignore)
        {
            // Any exception, such as a malformed URL or a ClassCastException for a scheme that is
            // not HTTP, leaves the object unopened.
            connection = null;
        }
        if (null == connection) Logger2.log(Logger2.LEVEL_ERROR, "Failed to open URL: \"" + url + "\"");
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public void setConnectTimeout(int timeout)
    {
        try
        {
            if (null != connection) connection.setConnectTimeout(timeout);
        }
        catch (Throwable ignore) {}
    }

    @Override
    public void setReadTimeout(int timeout)
    {
        try
        {
            if (null != connection) connection.setReadTimeout(timeout);
        }
        catch (Throwable ignore) {}
    }

    @Override
    public void setFollowRedirects(boolean doFollow)
    {
        try
        {
            if (null != connection) connection.setInstanceFollowRedirects(doFollow);
        }
        catch (Throwable ignore) {}
    }

    /**
     * Sets the client to GET, POST, etc.
     */
    @Override
    public void setMethod(int method)
    {
        try
        {
            if (null != connection)
            {
                // Recorded only when a connection exists, so getMethod keeps reporting 1 if this
                // runs before a successful open.
                this.method = method;
                connection.setDoInput(true);
                // POST and PUT enable output so send can write a body, while DELETE and GET
                // disable it. These calls must come before send, because HttpURLConnection rejects
                // them once connected, and that exception is swallowed here.
                if (2 == method)
                {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                }
                else if (3 == method)
                {
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                }
                else if (4 == method)
                {
                    connection.setDoOutput(false);
                    connection.setRequestMethod("DELETE");
                }
                else
                {
                    connection.setDoOutput(false);
                    connection.setRequestMethod("GET");
                }
            }
        }
        catch (Throwable ignore) {}
    }

    @Override
    public void setHeader(String key, String value)
    {
        try
        {
            if (null != connection) connection.setRequestProperty(key, value);
        }
        catch (Throwable ignore) {}
    }

    /**
     * Not supported by this implementation.  Use setHeader instead.
     */
    @Override
    public void addHeader(String name, String value)
    {
        StringUtil.unsupported();
    }

    @Override
    public void setBody(String body)
    {
        // Clears any earlier body first, so a null body or an encoding failure leaves nothing to
        // send.
        bodyBytes = null;
        bodyLength = 0;
        if (null != body)
        {
            try
            {
                // bodyLength counts encoded bytes, not characters; for example "é" becomes two
                // UTF-8 bytes, giving length 2.
                bodyBytes = body.getBytes("UTF-8");
                bodyLength = bodyBytes.length;
            }
            catch (Throwable ex)
            {
                Logger2.logException(ex, false);
            }
        }
    }

    @Override
    public void setBodyBytes(byte[] data, int length)
    {
        // Keeps the caller's array reference without copying, so changes to it before send change
        // what is sent, and length must not exceed data.length.
        bodyBytes = data;
        bodyLength = length;
    }

    @Override
    public int getMethod()
    {
        return method;
    }

    @Override
    public void send()
    {
        // Open an output stream and send the request.
        OutputStream out = null;
        if (connection != null)
        {
            HttpHooks.beforeSend(null);
            // With an empty body nothing is written here, and HttpURLConnection then makes the
            // request when the response code or body is first asked for.
            if (bodyLength > 0)
            {
                // Fixed-length streaming sets Content-Length to bodyLength and sends without
                // buffering the whole body. It must be set before getOutputStream, and the stream
                // then expects exactly that many bytes.
                try
                {
                    // Enable streaming.
                    if (null != connection) connection.setFixedLengthStreamingMode(bodyLength);
                    out = openOutputStream();
                    if (out != null)
                    {
                        out.write(bodyBytes, 0, bodyLength);
                        out.flush();
                    }
                }
                catch (Throwable ex)
                {
                    Logger2.logException(ex, false);
                }
                finally
                {
                    if (null != out)
                    {
                        // Closing the output stream completes the request body.
                        try { out.close(); } catch (Throwable ignore) { Logger2.logException(ignore, false); }
                    }
                }
            }
        }
    }

    @Override
    public int getResponseCode()
    {
        // Stays 0 when there is no connection or no code could be found.
        int result = 0;
        Throwable saved = null;
        if (null != connection)
        {
            try
            {
                result = connection.getResponseCode();
            }
            catch (Throwable ex)
            {
                // Fall back to parsing the "status" header.
                saved = ex;
                try
                {
                    // Fallback takes the first space-separated token of the status header; for
                    // example "404 Not Found" yields "404" and then 404. Only a positive parsed
                    // value clears the saved failure.
                    String status = connection.getHeaderField("status");
                    if (!StringUtil.isEmpty(status))
                    {
                        String code = StringUtil.split(status, " ").elementAt(0);
                        int resultCode = StringUtil.parseInt(code);
                        if (resultCode > 0)
                        {
                            saved = null;
                            result = resultCode;
                        }
                    }
                }
                catch (Throwable ignore)
                {
                    Logger2.logException(ignore, false);
                }
            }
        }
        if (null != saved)
        {
            // A null authentication challenge is reported as 401.
            if (saved.getClass().equals(IOException.class))
            {
                // The exact class match means subclasses such as SocketTimeoutException are never
                // turned into 401.
                IOException ex = (IOException)saved;
                String message = ex.getMessage();
                if (StringUtil.contains(message, "Received authentication challenge is null"))
                {
                    saved = null;
                    result = 401;
                }
            }
            if (null != saved) Logger2.log(Logger2.LEVEL_WARN, "BrirotoHttpConnection.getResponseCode() threw " + saved.getMessage());
        }
        return result;
    }

    @Override
    public String getHeader(String key)
    {
        try
        {
            // Returns null when there is no connection, the header is absent, or the lookup
            // throws.
            if (null != connection) return connection.getHeaderField(key);
        }
        catch (Throwable ignore) {}
        return null;
    }

    /**
     * Not supported.
     */
    @Override
    public String getHeaderValue(String parameter)
    {
        StringUtil.unsupported();
        return null;
    }

    @Override
    public String getResponseText()
    {
        String result = null;
        if (null != responseText)
        {
            // Data is already fetched, just return it.
            result = responseText;
        }
        else
        {
            // Attempt to fetch.
            byte[] data = getResponseBytes();
            if (null != data)
            {
                // Decoded with the platform default charset, not any charset the response
                // declares, and cached so that later calls skip decoding.
                responseText = new String(data);
                result = responseText;
            }
        }
        return result;
    }

    @Override
    public byte[] getResponseBytes()
    {
        // After the single read attempt, the cached bytes are returned as they are, which is null
        // if the read failed or was skipped.
        if (!fetched) readResponse();
        return responseBytes;
    }

    @Override
    public int getContentLength()
    {
        int result = 0;
        try
        {
            // Prefers the size of the bytes actually read, which after gzip decoding is the
            // decompressed size; for example a 200-byte compressed body that expands to 1000 bytes
            // returns 1000. The Content-Length header, which may be -1 when unknown, is used only
            // when no body was read.
            byte[] data = getResponseBytes();
            if (null != data)
            {
                result = data.length;
            }
            else if (null != connection)
            {
                result = connection.getContentLength();
            }
        }
        catch (Throwable ex)
        {
            Logger2.logException(ex, false);
        }
        return result;
    }

    @Override
    public void close()
    {
        if (null != connection)
        {
            try
            {
                // Looper.myLooper returns null on a thread without a looper, so such threads never
                // match the main looper and disconnect inline.
                Looper mainLooper = Looper.getMainLooper();
                Looper currentLooper = Looper.myLooper();
                // Disconnect can do network I/O, so on the main thread it is moved to a worker;
                // that task later calls close() off the main thread and does the real disconnect.
                if (currentLooper == mainLooper)
                {
                    // connection stays set here so that the call to close from CloseTask still
                    // finds it.
                    WorkerPool.getInstance().submit(new CloseTask());
                    return;
                }
            }
            catch (Throwable ignore) {}
            try { connection.disconnect(); } catch (Throwable ignore) {}
            // Cleared so that later calls to close and the other methods do nothing.
            connection = null;
        }
    }

    private OutputStream openOutputStream()
    {
        if (null != connection)
        {
            try
            {
                return connection.getOutputStream();
            }
            catch (Throwable ex)
            {
                Logger2.logException(ex, false);
            }
        }
        return null;
    }

    private InputStream openInputStream()
    {
        InputStream result = null;
        if (null != connection)
        {
            // First attempt to get actual input stream.
            try
            {
                // getInputStream throws for HTTP error statuses such as 404, which is why the
                // error stream is tried next.
                result = connection.getInputStream();
            }
            catch (Throwable ex)
            {
                Logger2.logException(ex, false);
                result = null;
            }

            // Now, if that failed try to get the error stream, to at least get some text.
            if (null == result)
            {
                Logger2.log(Logger2.LEVEL_WARN, "Failed to get input stream.  Attempting to get error stream.");
                try
                {
                    // getErrorStream gives null when there was no error or no error body.
                    result = connection.getErrorStream();
                    Logger2.log(Logger2.LEVEL_WARN, "Error stream: " + (null == result ? "null" : "not null"));
                }
                catch (Throwable ex)
                {
                    Logger2.logException(ex, false);
                }
            }

            // Check for gzip.
            try
            {
                // Applied to whichever stream was obtained. If both were null, constructing
                // GZIPInputStream throws and result stays null after the exception is logged.
                String encoding = connection.getHeaderField("Content-Encoding");
                if (!StringUtil.isEmpty(encoding) && encoding.equalsIgnoreCase("gzip"))
                {
                    result = new GZIPInputStream(result);
                }
            }
            catch (Throwable ex)
            {
                Logger2.logException(ex, false);
            }
        }
        return result;
    }

    private boolean readResponse()
    {
        // getResponseBytes ignores this result and relies on responseBytes, and true also covers
        // the case where the body length was zero.
        boolean result = true;
        if (null != connection && !fetched)
        {
            // Do this *before* trying to read, so if we have trouble and retry
            // we don't keep trying to do it.
            fetched = true;

            // Open an input stream and read the response.
            InputStream in = null;
            try
            {
                // Get the content length.
                int contentLength = connection.getContentLength();
                Logger2.log(Logger2.LEVEL_VERBOSE, "Response content-length: " + contentLength);
                // Only an explicit length of 0 skips reading and leaves responseBytes null, while
                // -1 (unknown length) still reads the stream.
                if (0 != contentLength)
                {
                    in = openInputStream();
                    if (null != in)
                    {
                        // Read in the response.
                        ByteArrayOutputStream sink = new ByteArrayOutputStream();
                        // Lengths up to 512, and an unknown -1, use 1024 bytes; larger ones use
                        // twice the length capped at 8192. For example 600 gives 1200 and 5000
                        // gives 8192.
                        int bufferLen = contentLength <= 512 ? 1024 : Math.min(8192, contentLength * 2);
                        byte[] buffer = new byte[bufferLen];
                        // Reads until read returns -1 at end of stream, and a read of 0 bytes just
                        // loops again.
                        for (int read = 0; (read = in.read(buffer, 0, buffer.length)) >= 0;)
                        {
                            sink.write(buffer, 0, read);
                        }
                        Logger2.log(Logger2.LEVEL_VERBOSE, "Response bytes read: " + sink.size());
                        responseBytes = sink.toByteArray();
                    }
                    else
                    {
                        result = false;
                    }
                }
            }
            catch (Throwable ex)
            {
                result = false;
                Logger2.logException(ex, false);
            }
            finally
            {
                if (null != in)
                {
                    try { in.close(); } catch (Throwable ignore) { Logger2.logException(ignore, false); }
                }
            }
        }
        else
        {
            // Reached when there is no connection or the response was already fetched.
            result = false;
        }
        return result;
    }

    public static void configureHostnameVerifier(URL url, HttpURLConnection connection)
    {
        // Only https URLs get the verifier. The cast relies on openConnection returning an
        // HttpsURLConnection for that scheme, and the verifier replaces the default one for this
        // connection only.
        String protocol = url.getProtocol();
        boolean secure = protocol.equalsIgnoreCase("https");
        if (secure)
        {
            HttpsURLConnection huc = (HttpsURLConnection)connection;
            huc.setHostnameVerifier(new BrowserCompatHostnameVerifier());
        }
    }

    /**
     * Runs close() on a worker thread, where the looper check no longer redirects it.
     */
    private class CloseTask implements Runnable
    {
        public CloseTask()
        {
        }

        @Override
        public void run()
        {
            close();
        }
    }
}
