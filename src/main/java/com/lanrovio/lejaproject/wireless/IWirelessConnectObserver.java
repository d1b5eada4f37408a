package com.lanrovio.lejaproject.wireless;

/**
 * Callbacks from the UDP discovery threads and the TCP link; UdpReceiver and Udpserver may call
 * them from their own threads.
 */
public interface IWirelessConnectObserver {
	/**
	 * send udp error
	 */
	void onUdpSendError();
	
	/**
	 * receive udp error
	 */
	void onUdpReceiveError();
	
	/**
	 * tcp connected
	 */
	void onTcpConnected();
	
	/**
	 * send failed
	 */
	void onTcpSendError();

	/**
	 * the connect for sending has been closed
	 */
	void onTcpSenderClosed();
	
	/**
	 * on UDP response received, with the sender's ip on success
	 */
	void onUdpResponse(final String ip, boolean bSuccess);
	
	/**
	 * wifi provider enabled failed
	 */
	void onOpenApFailed();
}
