/*
 * Runs a plain or TLS socket on WorkerPool threads and reports to a TransportListener through
 * onOpen, onData, onError and onClose. open parses the port and submits a ConnectTask. On success,
 * that task marks the socket connected, calls onOpen and submits a ReadTask, which passes bytes to
 * onData until the stream ends or fails and then calls finish. write queues one WriteTask per
 * call, and a failed write also calls finish. finish notifies onClose once the closed flag is set,
 * then schedules CloseSocketTask to close the socket on the pool.
 */
package com.briroto.android.hal;

import com.briroto.android.request.Logger2;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class SocketConnection implements Transport
{
    /**
     * 65535 bytes, the size of the buffer each ReadTask allocates.
     */
    public static final int READ_BUFFER_SIZE = 64 * 1024 - 1;

    /**
     * Shared by all instances and filled by the static block. If creation failed it stays null,
     * createSocket returns null and the connection fails.
     */
    private static SocketFactory sslSocketFactory;
    private static SocketFactory defaultSocketFactory;

    private WorkerPool       executor;
    private TransportListener listener;
    private String            host;
    private int               port;
    private boolean           secure;
    private Socket            socket;
    /**
     * Set on the first call to open and never reset, so each instance opens at most once and later
     * calls are ignored.
     */
    private boolean           opening = false;
    /**
     * Set by ConnectTask and cleared by closeSocket, and while it is false, write and disconnect
     * do nothing.
     */
    private boolean           connected = false;
    /**
     * finish can be reached from the read task and from write tasks on different pool threads.
     */
    private volatile boolean  closed;

    public SocketConnection()
    {
        // NOP
    }

    @Override
    public void open(String host, String port, boolean secure, TransportListener listener)
    {
        if (!opening)
        {
            opening = true;
            // A null listener means nothing happens, yet opening is already true, so this instance
            // can never be opened again.
            if (null != listener)
            {
                this.listener = listener;
                this.host = host;
                this.secure = secure;

                // Check for a connection issue.
                if (!ConnectivityChecker.isConnected())
                {
                    Logger2.log(Logger2.LEVEL_VERBOSE, "[BrirotoSocket.open] Not connected");
                    // executor is still null here, so the close that fail schedules does nothing
                    // and the listener only gets onError.
                    fail();
                }
                else
                {
                    try
                    {
                        // The port arrives as text; for example "443" gives 443, while "abc" or
                        // null throws and leads to fail.
                        this.port = Integer.valueOf(port);
                    }
                    catch (Throwable ex)
                    {
                        fail();
                        return;
                    }
                    connect();
                }
            }
        }
    }

    @Override
    public void disconnect()
    {
        // Does nothing before ConnectTask has connected, and the close runs later on the pool, not
        // on the calling thread.
        if (connected) scheduleClose();
    }

    @Override
    public void write(byte[] data)
    {
        try
        {
            // Each call queues its own WriteTask, which holds the array by reference until it
            // runs.
            if (connected) executor.submit(new WriteTask(data));
        }
        catch (Throwable ignore) {}
    }

    private void connect()
    {
        try
        {
            executor = WorkerPool.getInstance();
            executor.submit(new ConnectTask());
        }
        catch (Throwable ex)
        {
            fail();
        }
    }

    private void scheduleClose()
    {
        try
        {
            if (null != executor) executor.submit(new CloseSocketTask());
        }
        catch (Throwable ignore) {}
    }

    private void closeSocket()
    {
        connected = false;
        try
        {
            if (null != socket) socket.close();
        }
        catch (Throwable ignore) {}
        socket = null;
    }

    private Socket createSocket()
    {
        Socket result = null;
        // createSocket(host, port) resolves and connects in one step and blocks the pool thread
        // while doing so.
        SocketFactory factory = secure ? sslSocketFactory : defaultSocketFactory;
        if (null != factory)
        {
            try
            {
                result = factory.createSocket(host, port);
                // For TLS, the handshake and the hostname check must both pass. Otherwise the
                // socket is closed and null signals failure.
                if (secure && !verifyHostname(result))
                {
                    try { result.close(); } catch (Throwable ignore) {}
                    result = null;
                }
            }
            catch (Throwable ignore)
            {
                if (null != result)
                {
                    try { result.close(); } catch (Throwable ignoreClose) {}
                    result = null;
                }
            }
        }
        return result;
    }

    private boolean verifyHostname(Socket socket)
    {
        if (!(socket instanceof SSLSocket)) return false;
        SSLSocket sslSocket = (SSLSocket)socket;
        // getSession starts the handshake if it has not run yet. A failed handshake yields an
        // invalid session, which the default verifier rejects.
        sslSocket.setUseClientMode(true);
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession());
    }

    private void fail()
    {
        // Notify client of failure.
        try
        {
            listener.onError(this);
        }
        catch (Throwable ignore) {}

        // Schedule close.
        scheduleClose();
    }

    /**
     * Closing goes through disconnect, which schedules CloseSocketTask only while connected is
     * still true.
     */
    private void finish()
    {
        // Finish connection.
        if (!closed)
        {
            // Mark as done.
            closed = true;

            // Notify client of finish.
            try
            {
                listener.onClose(this);
            }
            catch (Throwable ignore) {}

            // Schedule closing of socket.
            disconnect();
        }
    }

    private class CloseSocketTask implements Runnable
    {
        public CloseSocketTask()
        {
            // NOP
        }

        @Override
        public void run()
        {
            closeSocket();
        }
    }

    private class ConnectTask implements Runnable
    {
        public ConnectTask()
        {
            // NOP
        }

        /**
         * onOpen is called before ReadTask is submitted, so the listener sees the open before any
         * onData.
         */
        @Override
        public void run()
        {
            // Connect socket.
            try
            {
                // Create socket.
                socket = createSocket();

                // Successfully connected?
                if (null != socket)
                {
                    // Mark as connected.
                    connected = true;

                    // Notify client of successful connection.
                    listener.onOpen(SocketConnection.this);

                    // Schedule reader task.
                    executor.submit(new ReadTask());
                }
                else
                {
                    // No success, just fail.
                    fail();
                }
            }
            catch (Throwable ignore)
            {
                fail();
            }
        }
    }

    private class ReadTask implements Runnable
    {
        public ReadTask()
        {
            // NOP
        }

        @Override
        public void run()
        {
            // Read loop.
            InputStream in = null;
            try
            {
                // Get stream to read.
                byte[] buffer = new byte[READ_BUFFER_SIZE];
                // When not connected, the loop is skipped but finally still calls finish, so
                // onClose follows every ReadTask that is not already closed.
                if (connected && null != socket)
                {
                    in = socket.getInputStream();
                    // The loop really ends when read returns -1 at end of stream or throws after
                    // the socket closes.
                    for (; -1 != in.available();)
                    {
                        int len = in.read(buffer);
                        if (-1 == len) break;
                        // buffer is reused by the next read, so the listener must use or copy the
                        // first len bytes before returning.
                        listener.onData(SocketConnection.this, buffer, len);
                    }
                }
            }
            catch (Throwable ignore) {}
            finally
            {
                // Finish now.
                finish();

                if (null != in)
                {
                    try { in.close(); } catch (Throwable ignore) {}
                }
            }
        }
    }

    private class WriteTask implements Runnable
    {
        private byte[] data;

        public WriteTask(byte[] data)
        {
            this.data = data;
        }

        @Override
        public void run()
        {
            // Write loop.
            boolean cleanly = false;
            // cleanly becomes true only after both write and flush complete. A missing socket or
            // any exception leaves it false, and the connection is then finished.
            try
            {
                // Get stream to write.
                if (null != socket)
                {
                    // Write the data.
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                    cleanly = true;
                }
            }
            catch (Throwable ignore)
            {
            }

            // Finish now.
            if (!cleanly) finish();
        }
    }

    static
    {
        // Create SSL socket factory.
        try
        {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source select the platform defaults, so
            // server certificates are checked against the default trust store.
            sslcontext.init(null, null, null);
            sslSocketFactory = sslcontext.getSocketFactory();
        }
        catch (Throwable ignore) {}

        // Create default socket factory.
        try
        {
            defaultSocketFactory = SocketFactory.getDefault();
        }
        catch (Throwable ignore) {}
    }
}
