/*
 * Broadcasts a one-byte UDP datagram once a second to the subnet broadcast address of the hotspot
 * or Wi-Fi interface. run polls getLocalHostIp until an IPv4 address appears, turns it into a
 * broadcast address with modifyIP, then sends on one reused socket until paused or stopped. If a
 * send fails, it reports onUdpSendError to the observer set through setNetCB and exits. stopServer
 * ends it from another thread through volatile flags.
 */
package com.lanrovio.lejaproject.wireless;

import com.lanrovio.lejaproject.LPLog;
import com.lanrovio.lejaproject.WirelessManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class Udpserver extends Thread
{
	final static String TAG = Udpserver.class.getSimpleName();
	
	int mPort = WirelessManager.UDP_OUT_PORT;
	volatile boolean bPause = false;
	volatile boolean bStop = false;
	
	IWirelessConnectObserver mCB = null;
	
	public Udpserver(int port){
		mPort = port;
	}
	
	public void setNetCB(IWirelessConnectObserver cb){
		mCB = cb;
	}
	
	public void stopServer(){
		// Clearing the callback means a send failure after stopping is no longer reported, and the
		// loop sees bStop at its next check, after the current sleep.
		bStop = true;
		mCB = null;
	}
		
	@Override
	public void run() {
		LPLog.i(TAG, "启动无线模式 run");
		
		byte data[] = new byte[1];
		DatagramSocket socket_send = null;
		DatagramPacket packet = null;
		
		String myIP = getLocalHostIp();
		// Polls every 100 ms while the interface has no address yet, and stopping during this wait
		// returns before any socket exists.
		while(myIP == null){
			if(bStop){
				return;
			}
			
			myIP = getLocalHostIp();
			LPLog.d(TAG, "run: again");
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		myIP = modifyIP(myIP);
		try {
			// 将广播类型的ip地址转换成对象
			InetAddress intetAddr = InetAddress.getByName(myIP);
			// 创建一个DatagramPacket对象
			packet = new DatagramPacket(data, data.length, intetAddr, mPort);
		} catch (UnknownHostException e) {
		}
		
		while(!bPause && !bStop) {
			try {
				// 创建一个DatagramSocket对象
		        if (socket_send == null) { 
		        	// The socket is created once and reused for every send, and it is closed after
		        	// the loop ends, including after a send error.
		        	socket_send = new DatagramSocket();
		        	socket_send.setReuseAddress(true);
		        }
		        // 向服务器发送数据
		        socket_send.send(packet);
		        
		        // An interrupt only cuts the one-second wait short and does not end the loop.
		        try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
		        
			} catch (IOException e) {
				if(mCB != null){
					mCB.onUdpSendError();
				}
				
				LPLog.e(TAG, " Error", e);
				e.printStackTrace();
				
				break;
			}
		}
		
		if(socket_send != null){
			socket_send.close();
		}
		
		LPLog.i(TAG, "启动无线模式 run... Exit");
	}
	
	public static String getLocalHostIp() {
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			Enumeration<InetAddress> ap0_ads = null;
			Enumeration<InetAddress> swlan0_ads = null;
			Enumeration<InetAddress> wlan0_ads = null;
			Enumeration<InetAddress> softap0_ads = null;

			// 所有网络接口的枚举
			while (en.hasMoreElements()) {
				NetworkInterface ni = en.nextElement();
				// 每个网络接口的IP地址的枚举
				Enumeration<InetAddress> ads = ni.getInetAddresses();
				LPLog.v(TAG, "getLocalHostIp: " + ni.getDisplayName());
				// Records the address list of each known hotspot or Wi-Fi interface by display
				// name, and other interfaces are ignored.
				if(ni.getDisplayName().equals("ap0")){
					ap0_ads = ads;
				}else if(ni.getDisplayName().equals("swlan0")){
					swlan0_ads = ads;
				}else if(ni.getDisplayName().equals("wlan0")){
					wlan0_ads = ads;
				}else if(ni.getDisplayName().equals("softap0")){
					softap0_ads = ads;
				}
			}
			
			// 枚举非回路IPv4地址
			Enumeration<InetAddress> ads;
			// The preference order is ap0, softap0, swlan0, then wlan0, and with none of them
			// present the method returns null.
			if(ap0_ads != null){
				ads = ap0_ads;
			}else if(softap0_ads != null){
				ads = softap0_ads;
			}else if(swlan0_ads != null){
				ads = swlan0_ads;
			}else if(wlan0_ads != null){
				ads = wlan0_ads;
			}else{
				return null;
			}
			
			if(ads != null){
				while (ads.hasMoreElements()) {
					InetAddress address = ads.nextElement();
					if (!address.isLoopbackAddress()) {
						String ip = address.getHostAddress();
						boolean isIPv4 = ip.indexOf(':') < 0;
						if (isIPv4) {
							ipaddress = ip;
							break;
						}
					}
				}
			}
		} catch (SocketException e) {
			LPLog.e(TAG, "getLocalHostIp: 获取本地ip地址失败!");
			e.printStackTrace();
		}
		
		return ipaddress;
	}
	
	public static String modifyIP(String inIP){
		if(inIP == null){
			return null;
		}
		
		byte[] bb = new byte[4];
		if(inIP.length() < 4){
			return null;
		}
		
		String array[] = inIP.split("\\.");
		bb[0] = (byte)Integer.parseInt(array[0]);
		bb[1] = (byte)Integer.parseInt(array[1]);
		bb[2] = (byte)Integer.parseInt(array[2]);
		bb[3] = (byte)0xFF;
		
	    StringBuilder stringBuilder = new StringBuilder(""); 
	    
	    if(bb != null && bb.length > 0) { 
	        for (int i = 0; i < bb.length; i++) { 
	        	// Masking undoes the sign of the byte cast: 192 stored as a byte is -64, and -64 &
	        	// 0xFF gives back 192.
	        	String szTemp = Integer.toString(bb[i] & 0xFF);
	            if (i != 0) { 
	                stringBuilder.append("."); 
	            } 
	            stringBuilder.append(szTemp); 
	        } 
	        LPLog.d(TAG, "modifyIP: " + 
	        		", ip:" + inIP + 
	        		" to: " + stringBuilder.toString());
	        return stringBuilder.toString(); 
	    } else { 
	        return null; 
	    } 
	}
}
