package com.briroto.android.websocket;

import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.ByteArrayBuffer;
import com.briroto.android.hal.DataBuffer;
import com.briroto.android.hal.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A WebSocket client over a plain or TLS socket: the handshake, then a reader thread that turns
 * frames into listener callbacks. Frames are built and checked by WebSocketFrame.
 */
class WebSocketClient implements WebSocket
{
	private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private boolean _secure;
	private Socket _socket;
	private OutputStream _out;
	private WebSocketListener _listener;
	private volatile boolean _open;
	private volatile boolean _closing;

	@Override
	public void connect(String url, WebSocketListener listener)
	{
		_listener = listener;
		Thread reader = new Thread(() -> run(url), "WebSocketClient");
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public void sendText(String message)
	{
		write(WebSocketFrame.buildFrame(StringUtil.toBytes(message), WebSocketFrame.OP_TEXT));
	}

	@Override
	public void sendBinary(byte[] data)
	{
		write(WebSocketFrame.buildFrame(data, WebSocketFrame.OP_BINARY));
	}

	/**
	 * No caller of the SDK sends anything but text and binary messages.
	 */
	@Override
	public void send(Scheduler command)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendFrame(Scheduler command)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void close()
	{
		_closing = true;
		if (_open)
		{
			write(WebSocketFrame.buildFrame(new byte[0], WebSocketFrame.OP_CLOSE));
		}
		shutdown();
	}

	@Override
	public void setSecure(boolean flag)
	{
		_secure = flag;
	}

	private synchronized void write(byte[] frame)
	{
		if (_out == null)
		{
			return;
		}
		try
		{
			_out.write(frame);
			_out.flush();
		}
		catch (IOException e)
		{
			shutdown();
		}
	}

	private void run(String url)
	{
		try
		{
			URI uri = URI.create(url);
			boolean secure = _secure || "wss".equals(uri.getScheme());
			int port = (uri.getPort() > 0) ? uri.getPort() : (secure ? 443 : 80);
			Socket socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
					: new Socket(uri.getHost(), port);
			if (secure && !HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(),
					((SSLSocket) socket).getSession()))
			{
				socket.close();
				throw new SSLPeerUnverifiedException("Hostname not verified: " + uri.getHost());
			}
			DataInputStream in = new DataInputStream(socket.getInputStream());
			String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty()) ? "/" : uri.getRawPath();
			if (uri.getRawQuery() != null)
			{
				path += "?" + uri.getRawQuery();
			}
			String key = Base64.getEncoder().encodeToString(WebSocketFrame.randomKey());
			synchronized (this)
			{
				_socket = socket;
				_out = socket.getOutputStream();
			}
			write(WebSocketFrame.buildHandshakeRequest(path, uri.getHost() + ":" + port,
					(secure ? "https://" : "http://") + uri.getHost(), key));

			String headers = WebSocketFrame.readHttpHeaders(readHeaderBytes(in));
			if (headers == null || !WebSocketFrame.isHandshakeAccepted(headers, acceptKey(key)))
			{
				_listener.onStatus(this, 1002);
				shutdown();
				_listener.onClose(this);
				return;
			}
			_open = true;
			_listener.onOpen(this);
			readFrames(in);
		}
		catch (Exception e)
		{
			// 1006: the connection dropped without a close frame (not reported after close()).
			if (!_closing)
			{
				_listener.onStatus(this, 1006);
			}
		}
		shutdown();
		_listener.onClose(this);
	}

	private static DataBuffer readHeaderBytes(DataInputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < 4)
		{
			int b = in.read();
			if (b < 0)
			{
				break;
			}
			bytes.write(b);
			matched = (b == ((matched % 2 == 0) ? '\r' : '\n')) ? matched + 1 : ((b == '\r') ? 1 : 0);
		}
		DataBuffer buffer = new ByteArrayBuffer(bytes.size());
		buffer.write(bytes.toByteArray());
		return buffer;
	}

	private static String acceptKey(String key) throws Exception
	{
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] digest = sha1.digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
		return Base64.getEncoder().encodeToString(digest);
	}

	/**
	 * Reads frames until a close frame or the end of the stream; fragments are joined until the
	 * final one.
	 */
	private void readFrames(DataInputStream in) throws IOException
	{
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int messageOpcode = WebSocketFrame.OP_CONTINUATION;
		byte[] header = new byte[2];
		while (_open)
		{
			in.readFully(header);
			if (!WebSocketFrame.isValidHeader(header))
			{
				_listener.onStatus(this, 1002);
				return;
			}
			int opcode = WebSocketFrame.getOpcode(header[0]);
			boolean fin = (header[0] & 0x80) != 0;
			long length = WebSocketFrame.getLengthCode(header[1]);
			if (length >= 126)
			{
				int count = (length == 126) ? 2 : 8;
				DataBuffer extended = new ByteArrayBuffer(count);
				byte[] bytes = new byte[count];
				in.readFully(bytes);
				extended.write(bytes);
				length = WebSocketFrame.readBigEndianFrom(extended, count, 0);
			}
			byte[] payload = new byte[(int) length];
			in.readFully(payload);

			switch (opcode)
			{
				case WebSocketFrame.OP_CLOSE:
				{
					DataBuffer data = new ByteArrayBuffer(payload.length);
					data.write(payload);
					_listener.onStatus(this, WebSocketFrame.readCloseCode(data));
					write(WebSocketFrame.buildFrame(new byte[0], WebSocketFrame.OP_CLOSE));
					return;
				}
				case WebSocketFrame.OP_PING:
					write(WebSocketFrame.buildFrame(payload, WebSocketFrame.OP_PONG));
					break;
				case WebSocketFrame.OP_PONG:
					break;
				default:
					if (opcode != WebSocketFrame.OP_CONTINUATION)
					{
						messageOpcode = opcode;
						message.reset();
					}
					message.write(payload);
					if (fin)
					{
						deliver(messageOpcode, message.toByteArray());
						message.reset();
					}
			}
		}
	}

	private void deliver(int opcode, byte[] data)
	{
		if (opcode == WebSocketFrame.OP_TEXT)
		{
			_listener.onText(this, new String(data, StandardCharsets.UTF_8));
		}
		else
		{
			_listener.onBinary(this, data);
		}
	}

	private synchronized void shutdown()
	{
		_open = false;
		_out = null;
		if (_socket != null)
		{
			try
			{
				_socket.close();
			}
			catch (IOException e)
			{
				// already closed
			}
			_socket = null;
		}
	}
}
