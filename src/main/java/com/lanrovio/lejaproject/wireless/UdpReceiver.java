/*
 * Waits for a UDP reply on a fixed local port and passes the result to the observer. beforeLoop
 * binds the socket, each loopRun pass blocks on one datagram into a 1024-byte buffer, and
 * afterLoop closes the socket. A datagram longer than five bytes stops the loop and reports the
 * sender's IP as a success, while a shorter one reports failure with an empty IP.
 */
package com.lanrovio.lejaproject.wireless;

import com.lanrovio.lejaproject.LPLog;
import com.lanrovio.lejaproject.LoopThread;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UdpReceiver extends LoopThread {
	private static final String TAG = UdpReceiver.class.getSimpleName();
	
	private final int mPort;
	private final IWirelessConnectObserver mInterface;
	
	public DatagramSocket datagramSocket = null;
	public DatagramPacket dp;

	public UdpReceiver(IWirelessConnectObserver c, int port)
	{
		mInterface = c;
		mPort = port;
	}
	
	byte[] data = null;
	
	@Override
	public void beforeLoop() {
		
		data = new byte[1024];
		
		// 端口号可以是随便的,只要端口号和数据的接收方(这里是发送方)一致
		try
		{
			if(datagramSocket == null)
			{
				datagramSocket = new DatagramSocket(null);
				// Reuse must be set before bind to take effect, and it lets the port be bound
				// again while an earlier socket on it is still closing.
				datagramSocket.setReuseAddress(true); 
				datagramSocket.bind(new InetSocketAddress(mPort));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void loopRun() {
		try
		{
			// Because a fresh packet is made on each pass, a failed receive leaves a packet with
			// no address, so the checks below skip the callback.
			dp = new DatagramPacket(data, data.length);
			if (datagramSocket != null) {
				datagramSocket.receive(dp);
			}
		}
		catch (Exception e)
		{
			LPLog.e(TAG, "error", e);
		}
		
		if(dp != null && dp.getAddress() != null)
		{
			if(dp.getLength() > 5)
			{
				LPLog.i(TAG, "get dp: " + dp.getSocketAddress() +" Length: " + dp.getLength());
				String ip = dp.getAddress().toString().substring(1);// 截取IP地址，去掉首地址的“/”
				
				if(mInterface != null && !isQuitFlag())
				{
					stopRun();
					mInterface.onUdpResponse(ip, true);
				}
			}
			else
			{
				if(mInterface != null && !isQuitFlag())
				{
                    mInterface.onUdpResponse("", false);
				}
			}
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void afterLoop() {
		if (datagramSocket != null) {
			try {
				datagramSocket.close();
			} catch (Exception e) {
				LPLog.e(TAG, "datagramSocket.close() Exception", e);
			}
		}
	}
}
