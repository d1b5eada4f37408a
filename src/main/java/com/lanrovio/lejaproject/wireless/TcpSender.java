package com.lanrovio.lejaproject.wireless;

import com.lanrovio.lejaproject.LPLog;
import com.lanrovio.lejaproject.LoopThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Connects to the HUD over TCP and drains the shared frame queue, sending each frame as a type-1
 * frame with the same 12-byte header as the USB link: type, payload length, total length.
 */
public class TcpSender extends LoopThread {
	private static final String TAG = TcpSender.class.getSimpleName();
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final IWirelessConnectObserver mInterface;
	private final String mIp;
	private final int mPort;
	private final ArrayList<byte[]> mList;

	private Socket mSocket = null;
	private OutputStream mOut = null;
	private volatile boolean mFailed = false;

	public TcpSender(IWirelessConnectObserver c, String ip, int port, ArrayList<byte[]> list) {
		mInterface = c;
		mIp = ip;
		mPort = port;
		mList = list;
	}

	@Override
	public void beforeLoop() {
		try {
			mSocket = new Socket();
			mSocket.setTcpNoDelay(true);
			mSocket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT_MS);
			mOut = mSocket.getOutputStream();
			mInterface.onTcpConnected();
		} catch (IOException e) {
			LPLog.e(TAG, "connect " + mIp + ":" + mPort, e);
			mFailed = true;
			stopRun();
			mInterface.onTcpSendError();
		}
	}

	@Override
	public void loopRun() {
		byte[] frame;
		synchronized (mList) {
			if (mList.isEmpty()) {
				try {
					mList.wait(100);
				} catch (InterruptedException e) {
					stopRun();
				}
				return;
			}
			frame = mList.remove(0);
		}
		try {
			ByteBuffer header = ByteBuffer.allocate(12);
			header.putInt(1).putInt(frame.length).putInt(frame.length);
			mOut.write(header.array());
			mOut.write(frame);
			mOut.flush();
		} catch (IOException e) {
			LPLog.e(TAG, "send", e);
			if (!isQuitFlag()) {
				mFailed = true;
				stopRun();
				mInterface.onTcpSendError();
			}
		}
	}

	@Override
	public void stopRun() {
		super.stopRun();
		synchronized (mList) {
			mList.notifyAll();
		}
	}

	@Override
	public void afterLoop() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			LPLog.w(TAG, e);
		}
		// A failure was already reported through onTcpSendError, which restarts the link.
		if (!mFailed) {
			mInterface.onTcpSenderClosed();
		}
	}
}
