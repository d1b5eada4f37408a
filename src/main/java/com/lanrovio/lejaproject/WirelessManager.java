/*
 * Runs wireless screen projection. It makes sure a Wi-Fi hotspot with a fixed name and key is up,
 * then starts a UDP server and a UDP receiver to look for the peer. When the receiver reports the
 * peer's address, it starts a timed bitmap producer and a TCP sender to that address. Produced
 * frames go into mList, which this class fills and notifies and the TCP sender is handed. mState
 * moves through the enum as helper callbacks arrive, and UDP or TCP errors reset it and call
 * start(true) to retry. init must run before start so that mContext is set.
 */
package com.lanrovio.lejaproject;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.lanrovio.lejaproject.wireless.APReceiver;
import com.lanrovio.lejaproject.wireless.IWirelessConnectObserver;
import com.lanrovio.lejaproject.wireless.TcpSender;
import com.lanrovio.lejaproject.wireless.UdpReceiver;
import com.lanrovio.lejaproject.wireless.Udpserver;

import java.util.ArrayList;

/**
 * Acts as the frame sink for TimerBitmapProducer and as the callback target for the UDP, TCP and
 * AP helpers it creates.
 */
public class WirelessManager implements TimerBitmapProducer.ITimerBitmapSendHandler , IWirelessConnectObserver {

    private static final String TAG = WirelessManager.class.getSimpleName();

    /**
     * Outgoing and incoming UDP share one port number; the TCP sender connects to TCP_PORT on the
     * address the UDP receiver found.
     */
    public static int UDP_OUT_PORT = 10220;
    public static int UDP_IN_PORT = 10220;
    public static int TCP_PORT = 32550;

    public static final String AP_NAME = "mycar";
    public static final String AP_KEY = "12344321";
    /**
     * Volatile because helper threads set it through the callbacks while callers poll it through
     * isConnected and isFind.
     */
    private volatile State mState = State.NIL;

    /**
     * Declaration order matters: start and isFind compare states with compareTo, so a new state
     * must be inserted at its place in the sequence.
     */
    public enum State{
        NIL,
        START,
        CONNECTING,
        FIND,
        CONNECTED,
        SENDING
    }

    private Udpserver mUpdServer = null;
    private UdpReceiver mUpdReceiver = null;
    private Context mContext = null;
    private boolean bRelease = false;
    private APReceiver mAPReceiver = null;

    /**
     * True only when this class opened the hotspot itself, so release and onTcpSenderClosed close
     * only a hotspot they opened.
     */
    private volatile boolean mbSetAP = false;
    /**
     * Records whether Wi-Fi was on at init; release turns Wi-Fi back on in that case, because
     * opening the AP below Android N switches Wi-Fi off.
     */
    private boolean mbOpenedWifi = false;


    public void init(Context context) {
        LPLog.d(TAG, "init");
        mContext = context;
        mbOpenedWifi = checkWifi(context);
    }

    public synchronized boolean isConnected() {
        return mState == State.CONNECTED;
    }

    public synchronized boolean isFind() {
        LPLog.d(TAG, "isFind: mState = " + mState);
        // True for FIND, CONNECTED and SENDING, the states after the peer answered over UDP.
        return mState.compareTo(State.FIND) >= 0;
    }

    /**
     * Frame queue handed to the TCP sender and also used as the lock for adding and clearing; 16
     * is only the initial capacity.
     */
    private final ArrayList<byte[]> mList = new ArrayList<byte[]>(16);

    private TcpSender mTcpSender = null;

    /**
     * 视频数据list 排队发送给TcpServer
     */
    @Override
    public boolean onTimerBitmapProduced(byte[] buffer) {
        LPLog.v(TAG, "send with: buffer.length = " + buffer.length);

        if (!isConnected()) {
            LPLog.w(TAG, "isConnected=false... for ... send with: buffer.length = "
                    + buffer.length + "isConnected: mState = " + mState);
            return false;
        }else {
            int size = mList.size();
            // Once more than 12 frames are waiting, every queued frame is dropped rather than
            // letting delay grow; e.g. with 13 queued the list is cleared, then this buffer makes
            // the size 1.
            if (size > 12) {
                LPLog.w(TAG, "send: too many data wait to send,, size =" + size + ", clear instead!");
                synchronized (mList) {
                    mList.clear();
                }
            }
            synchronized (mList) {
                mList.add(buffer);
                // Wakes any thread waiting on mList after the new frame is added.
                mList.notifyAll();
            }
            return true;
        }
    }

    public void release() {
        LPLog.d(TAG, "release");
        // Stops the sockets and threads before the hotspot is closed and Wi-Fi is restored.
        stop();
        if (mAPReceiver != null) {
            mAPReceiver.destory();
            mAPReceiver = null;
        }
        if (mbSetAP) {
            setAP(mContext, false, null);
            mbSetAP = false;
        }
        if (mbOpenedWifi) {
            setWifi(mContext, true);
        }
    }

    public void stop() {
        LPLog.d(TAG, "stop");
        // Setting NIL first makes isConnected false, so frames produced while shutting down are
        // refused.
        mState = State.NIL;
        if (mUpdServer != null) {
            mUpdServer.stopServer();
            mUpdServer = null;
        }
        if (mUpdReceiver != null) {
            mUpdReceiver.stopRun();
            mUpdReceiver = null;
        }
        if (mTcpSender != null) {
            mTcpSender.stopRun();
            mTcpSender = null;
        }
        if (timerBitmapProducer != null) {
            timerBitmapProducer.stopRun();
            timerBitmapProducer = null;
        }
        // Notifies the host that wireless projection stopped; stop also runs inside onTcpSendError
        // before a restart.
        LejaProjectManager.getInstance().mInterface.onStopofWireless();
    }

    public void start(boolean bForce) {
        LPLog.i(TAG, "start: ");
        if (!LejaProjectManager.getInstance().isSupportWireless()) {
            LPLog.w(TAG, "start: 无线投屏不允许开启或修改AP导致功能关闭");
            return;
        } else  if (!bForce && mState.compareTo(State.START) >= 0) {
            LPLog.i(TAG, "already start, mState: " + mState);
            return;
        }
        // The old sender is stopped but keeps its reference until startTcp replaces it.
        if (mTcpSender != null) {//之前有tcp连接，，停止运行
            mTcpSender.stopRun();
        }
        mState = State.START;
        // Drops frames left from an earlier session so the new connection starts empty.
        synchronized (mList) {
            mList.clear();
        }
        bRelease = false;
        if (mAPReceiver == null) {
            mAPReceiver = new APReceiver();
        }
        mAPReceiver.init(mContext);
        //UDP
        if (!checkAP(mContext)) {
            boolean bOK = setAP(mContext, true, LejaProjectManager.getInstance().getHandler());
            LPLog.i(TAG, "start: setAP = " + bOK);
            if (!bOK) {
                onOpenApFailed();
                return;
            } else {
                mbSetAP = true;
            }
        }
        // Any earlier UDP server and receiver are stopped before new ones are built on the same
        // ports.
        if (mUpdServer != null) {
            mUpdServer.stopServer();
        }
        mUpdServer =  new Udpserver(UDP_OUT_PORT);
        mUpdServer.start();
        mUpdServer.setNetCB(this);
        if (mUpdReceiver != null) {
            mUpdReceiver.stopRun();
            mUpdReceiver = null;
        }
        mUpdReceiver = new UdpReceiver(this, UDP_IN_PORT);
        mUpdReceiver.start();
    }

    private TimerBitmapProducer timerBitmapProducer = null;

    private void startTcp(String ip) {
        // A null receiver means stop ran after the UDP response, so no TCP session is started.
        if (mUpdReceiver != null) {
            // Frame timing comes from the manager's interval, and the sender drains the same mList
            // that onTimerBitmapProduced fills.
            timerBitmapProducer = new TimerBitmapProducer(this, LejaProjectManager.getInstance().getInterval());
            timerBitmapProducer.start();
            mTcpSender = new TcpSender(this, ip, TCP_PORT, mList);
            mTcpSender.start();
        }
    }

    @Override
    public void onOpenApFailed() {
        LPLog.i(TAG, "onOpenApFailed");
        mState = State.NIL;
        LejaProjectManager.INetStatusInterface netStatusInterface = LejaProjectManager.getInstance().mInterface;
        if (netStatusInterface != null) {
            // Error code 1 marks a hotspot failure, and the UDP send error reports code 2.
            netStatusInterface.onErrorofWireless(1, "onOpenApFailed");
        }
    }
    @Override
    public void onUdpSendError() {
        LPLog.i(TAG, "onUdpSendError");
        mState = State.NIL;
        LejaProjectManager.INetStatusInterface netStatusInterface = LejaProjectManager.getInstance().mInterface;
        if (netStatusInterface != null) {
            netStatusInterface.onErrorofWireless(2, "onUdpSendError");
        }
        // Restarts the whole sequence; the receive error below restarts the same way but reports
        // nothing.
        start(true);
    }
    @Override
    public void onUdpReceiveError() {
        LPLog.i(TAG, "onUdpReceiveError");
        mState = State.NIL;
        start(true);
    }
    @Override
    public void onUdpResponse(String ip, boolean bFind) {
        if (bFind) {
            LPLog.i(TAG, "onUdpResponse with: success response = " + ip);
            mState = State.FIND;
            startTcp(ip);
        } else {
            // A reply without a find only moves the state to CONNECTING and starts no TCP.
            mState = State.CONNECTING;
        }
    }
    @Override
    public void onTcpConnected() {
        LPLog.i(TAG, "onTcpConnected");
        mState = State.CONNECTED;
        // Sets the manager's connected flag, which onTcpSendError clears.
        LejaProjectManager.getInstance().setConnectedtected(true);
        LejaProjectManager.INetStatusInterface netStatusInterface = LejaProjectManager.getInstance().mInterface;
        if (netStatusInterface != null) {
            netStatusInterface.onConnectedByWireless();
        }
    }
    @Override
    public void onTcpSendError() {
        LPLog.i(TAG, "onTcpSendError");
        LejaProjectManager manager = LejaProjectManager.getInstance();
        // stop clears every helper and reports the stop, start(true) rebuilds them, and then the
        // host is told projection starts again.
        if (manager.isConnected()) {
            manager.setConnectedtected(false);
        }
        this.stop();
        start(true);
        if (manager.mInterface != null) {
            manager.mInterface.onStartofProject();
        }
    }
    @Override
    public void onTcpSenderClosed() {
        LPLog.i(TAG, "onTcpSenderClosed");
        // Closes the hotspot only when this class opened it; the UDP threads are not stopped here.
        mState = State.NIL;
        if (mbSetAP) {
            setAP(mContext, false, null);
            mbSetAP = false;
        }
    }

    private boolean checkWifi(Context context) {
        LPLog.d(TAG, "checkWifi");
        if (context == null) {
            return false;
        }
        boolean bConnected = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            // ENABLING also counts as on, so a Wi-Fi radio still starting up is restored at
            // release.
            bConnected =  wifiState == WifiManager.WIFI_STATE_ENABLED
                    || wifiState == WifiManager.WIFI_STATE_ENABLING;
        }
        return bConnected;
    }
    private boolean setWifi(Context context, boolean bOpen) {
        LPLog.d(TAG, "setWifi with: bOpen = " + bOpen);
        if (context == null) {
            return false;
        }
        boolean bOK = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            bOK = true;
            int wifiState = wifiManager.getWifiState();
            boolean bOpened =  wifiState == WifiManager.WIFI_STATE_ENABLED
                    || wifiState == WifiManager.WIFI_STATE_ENABLING;
            // setWifiEnabled is called only when the current state differs from the one asked for.
            if (!bOpened && bOpen) {
                wifiManager.setWifiEnabled(bOpen);
            } else if (bOpened && !bOpen) {
                wifiManager.setWifiEnabled(bOpen);
            }
        }
        return bOK;
    }

    /**
     * 检查wifi的ap是否已开启。
     *
     * @param context 上下文环境
     * @return AP是否已开启
     */
    public static boolean checkAP(Context context) {
        LPLog.d(TAG, "checkAP");
        if (context == null) {
            return false;
        }
        boolean bConnected = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        int state = WifiApHelper.getWifiApState(wifiManager);
        // A negative value means the AP state could not be read, so it is treated as off.
        if (state < 0) {
            return false;
        }
        switch (state) {
            case WifiApHelper.WIFI_AP_STATE_ENABLING: // AP enabling
            case WifiApHelper.WIFI_AP_STATE_ENABLED: // AP enabled
                bConnected = true;
                break;
            default:
                bConnected = false;
                break;
        }
        if (bConnected) {
            // From Android N any enabled hotspot is accepted; below N the SSID and pre-shared key
            // must exactly match AP_NAME and AP_KEY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return true;
            } else {
                WifiConfiguration wifiConfig = WifiApHelper.getWifiApConfiguration(wifiManager);
                if (wifiConfig != null) {
                    String ssid = wifiConfig.SSID;
                    String key = wifiConfig.preSharedKey;
                    LPLog.i(TAG, "SSID: " + ssid +" , Key: " + key);
                    if (ssid != null && key != null
                            && WirelessManager.AP_NAME.compareTo(ssid) == 0
                            && WirelessManager.AP_KEY.compareTo(key) == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void closeWifi(WifiManager wifiManager) {
        try {
            // Exceptions from the platform call are swallowed, so opening the AP goes on even if
            // Wi-Fi could not be switched off.
            wifiManager.setWifiEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * 设置ap。
     *
     * @param bEnabled true开启，false 关闭。
     */
    private boolean setAP(Context context, boolean bEnabled, Handler handler) {
        LPLog.d(TAG, "setAP with: bEnabled = " + bEnabled);
        if (context == null) {
            return false;
        }
        // From Android O, enabling is refused when no handler is given; disabling needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bEnabled && handler == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (bEnabled) {
            boolean bOK = true;
            // Below Android N, Wi-Fi is switched off before the hotspot is opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //关闭wifi
                closeWifi(wifiManager);
            }
            //关闭AP
            WifiApHelper.closeWifiAp(wifiManager);
            // Any running hotspot is closed first, then reopened with the fixed name and key; the
            // result of opening is returned.
            WifiConfiguration c = WifiApHelper.createWifiApConfiguration(AP_NAME, AP_KEY);
            bOK = WifiApHelper.openWifiAp(wifiManager, c);
            return bOK;
        } else {
            return WifiApHelper.closeWifiAp(wifiManager);
        }
    }

}
