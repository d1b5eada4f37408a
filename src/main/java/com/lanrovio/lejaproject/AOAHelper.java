/*
 * Runs one Android Open Accessory link: it waits for the USB status manager to report an
 * accessory, opens its file descriptor, and then streams screen captures over it from a background
 * send thread. openAsync registers usbConnListener, and onUSBConnect opens the accessory and calls
 * start4Send. That thread sends a header-only type 1 frame, then loops while ScreenCapture pushes
 * bitmaps back through this helper at the manager's interval. Each framed write is a 12-byte
 * big-endian header (type, payload length, total length) followed by the payload. Write failures,
 * disconnects and stop all lead into stop, closeAccessory or release, and several of these paths
 * ask LejaProjectManager to start again.
 */
package com.lanrovio.lejaproject;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.lanrovio.lejaproject.usbline.IConmunicateHelper;
import com.lanrovio.lejaproject.usbline.OnUSBConnStatusChanged;
import com.lanrovio.lejaproject.usbline.USBConnStatusManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AOAHelper implements ScreenCapture.IBitmapSender, IConmunicateHelper {
    private static final String TAG = AOAHelper.class.getSimpleName();
    /**
     * Set to true by the send loop on every pass. The error and disconnect paths test it so that
     * setConnectedtected(false) is reported only once per connection.
     */
    protected volatile boolean mbConnected = false;
    /**
     * Upper bound for one read in readSyncFromUSB.
     */
    private static final int RECIVE_BUF_SIZE = 65536;
    private static final int SEND_BUF_SIZE = 10240;

    private Context mContext;
    private UsbManager mUsbManager;
    private UsbAccessory mAccessory;
    private ParcelFileDescriptor mFileDescriptor;
    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private USBConnStatusManager mUSBConnStatusManager;

    /**
     * Starts at NIL. openAsync only proceeds while the state is below START.
     */
    private volatile State mState = State.NIL;

    private Thread mSendthread = null;

    public AOAHelper(Context context) {
        LPLog.d(TAG, "AOAHelper: ");
        mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        LPLog.d(TAG, "AOAHelper: E");

    }

    public synchronized boolean isConnected() {
        LPLog.v(TAG, "isConnected: mState = " + mState);
        return mState == State.CONNECTED;
    }

    /**
     * Declaration order matters. openAsync treats START and CONNECTED as already running, while
     * STOP and NIL allow a new start.
     */
    public enum State {
        //停止
        STOP,
        //初始化状态
        NIL,
        //启动作中
        START,
        //已連接（OPEN 完成）
        CONNECTED ;
    }

    /**
     * Allocated by openAsync and reused for every read, so the array returned by readSyncFromUSB
     * is overwritten by the next read.
     */
    private byte mReciveBuffer[];

    @Override
    public void openAsync() {
        LPLog.i(TAG, "openAsync");
        // Example: from NIL, NIL.compareTo(START) is negative, so the state becomes START and
        // setup continues. From CONNECTED the result is positive and the call returns.
        if (mState.compareTo(State.START) >= 0) {
            LPLog.i(TAG, "already start, mState: " + mState);
            return;
        } else {
            mState = State.START;
        }

        mReciveBuffer = new byte[RECIVE_BUF_SIZE];
        // Happens on the first call or after release has dropped the manager. The accessory is
        // cleared so the listener path below is taken.
        if (mUSBConnStatusManager == null) {
            mUSBConnStatusManager = USBConnStatusManager.getInstance(mContext);
            mAccessory = null;
        }

        // With no accessory yet, the work continues in usbConnListener.onUSBConnect once the
        // manager reports one.
        if (mAccessory == null) {
            mUSBConnStatusManager.registOnUSBConnStatusChangedListener(usbConnListener);
        }  else {
            mState = State.CONNECTED;
            start4Send();
        }
    }

    /**
     * Does nothing and returns true when a descriptor is already open. Otherwise it opens the
     * first entry of getAccessoryList and wraps the descriptor in one input stream and one output
     * stream. It then hands this helper to the AOA channel. Returns false if no descriptor comes
     * back.
     */
    private boolean openAccessory(UsbAccessory accessory) {
        boolean ret = true;
        LPLog.d(TAG, "openAccessory");
        if (mFileDescriptor == null) {
            UsbAccessory[] accessories = mUsbManager.getAccessoryList();
            UsbAccessory firstAccessory = accessories[0];
            mFileDescriptor = mUsbManager.openAccessory(firstAccessory);
            if (mFileDescriptor != null) {
                mAccessory = accessory;
                FileDescriptor fd = mFileDescriptor.getFileDescriptor();
                mInputStream = new FileInputStream(fd);
                mOutputStream = new FileOutputStream(fd);
                if (LejaProjectManager.getInstance().getAOAChannel() != null)
                    LejaProjectManager.getInstance().getAOAChannel().setAoaHelper(this);
                LPLog.d(TAG, "openAccessory: opened");
            } else {
                LPLog.d(TAG, "openAccessory: failed!");
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Closes each stream under its own lock, then closes the descriptor under the lock that framed
     * writers hold, so a header-plus-payload write in progress finishes first. The finally block
     * clears descriptor and accessory even if close throws.
     */
    private void closeAccessory() {
        LPLog.d(TAG, "closeAccessory: ");
        if (mInputStream != null) {
            try {
                synchronized (mInputStream) {
                    mInputStream.close();
                    mInputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mOutputStream != null) {
            try {
                synchronized (mOutputStream) {
                    mOutputStream.close();
                    mOutputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (mFileDescriptor != null) {
                synchronized (mFileDescriptor) {
                    mFileDescriptor.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mFileDescriptor = null;
            mAccessory = null;
        }
        if (LejaProjectManager.getInstance().getAOAChannel() != null)
            LejaProjectManager.getInstance().getAOAChannel().setAoaHelper(null);
        LPLog.d(TAG, "closeAccessory: closed ...");
    }

    @Override
    public void close() {
        LPLog.d(TAG, "close");
        try {
            // Sends three header-only frames of type 4 and ignores any error. The send thread
            // calls this when its loop ends.
            sendByType(null, 0, 0, 4, null);
            sendByType(null, 0, 0, 4, null);
            sendByType(null, 0, 0, 4, null);
        } catch (Exception e) {
        }
    }


    /**
     * Blocks on one read, takes the leading 4-byte big-endian type, and passes type, buffer and
     * byte count to the callback last given to sendByType. The count is -1 at end of stream.
     * Returns null when no stream is open or the read throws.
     */
    @Override
    public byte[] readSyncFromUSB() {
        byte tmp[] = null;

        try {
            if (mInputStream != null) {
                ByteBuffer binaryBuffer = null;
                binaryBuffer = ByteBuffer.wrap(mReciveBuffer);
                // Resets the position to 0, so getInt reads bytes 0 to 3 of the fresh data.
                binaryBuffer.clear();
                int nIndex = 0;
                nIndex = mInputStream.read(mReciveBuffer);

                // The reply starts with its 4-byte type, as the frames sent do.
                int nType = binaryBuffer.getInt();
                String head = new String(mReciveBuffer);
                if (mfCB != null)
                    mfCB.onRespose(nType, mReciveBuffer, nIndex);
                tmp = mReciveBuffer;
            }
        } catch (IOException e) {
            LPLog.w(TAG, "readSyncFromUSB: error = " + e.getMessage());
        }
        return tmp;

    }

    /**
     * Renders each byte as a space and two lowercase hex digits. For example, {0x0A, 0xFF} gives "
     * 0a ff".
     */
    private static String byte2hex(byte[] value) {
        String ret = "";
        for (int n = 0; n < value.length; n++) {
            String stmp = Integer.toHexString(value[n] & 0xFF);
            ret += " " + (stmp.length() == 1 ? "0" + stmp : stmp);
        }
        return ret;
    }

    @Override
    public boolean writeSyncToUSB(byte buffer[]) {
        boolean bRet = false;

        try {
            if (mOutputStream != null) {
                LPLog.d(TAG, "write start...... ");
                mOutputStream.write(buffer);
                mOutputStream.flush();
                LPLog.d(TAG, "write over......");
            }
        } catch (IOException e) {
            LPLog.w(TAG, "writeSyncToUSB: " + e.getMessage());
            if (mbConnected) {
                LejaProjectManager.getInstance().setConnectedtected(false);
                mbConnected = false;
            }
            mState = State.NIL;
            release();
            LejaProjectManager.getInstance().start();
            return false;
        }
        return true;
    }

    /**
     * Set by sendByType and read by readSyncFromUSB, so replies go to the most recent sender's
     * callback.
     */
    LejaProjectManager.SendCB mfCB = null;

    /**
     * Writes the header and then bytes 0 to offset-1 of buffer; count travels only in the header.
     * Example: type 2, offset 100, count 300 sends header 2, 100, 300 followed by 100 payload
     * bytes. Returns false if nothing is open or the write fails.
     */
    public boolean writeSyncToUSB(byte[] buffer, int offset, int count, int ntype, LejaProjectManager.SendCB fCB) {
        boolean bRet = false;
        ByteBuffer binaryBuffer = null;
        LPLog.d(TAG, "writeSyncToUSB with: data = " + buffer + ", nLen = " + offset + ", nTotalLen = " + count + ", nType = " + ntype + ", fCB = " + fCB);
        if (mFileDescriptor != null && mOutputStream != null) {
            // Snapshot of the stream used here, so the catch block can tell whether the connection
            // was replaced meanwhile.
            FileOutputStream oOutTemp = mOutputStream;
            try {
                // 12-byte header: type, payload length, total length
                byte[] tmp = new byte[12];
                binaryBuffer = ByteBuffer.wrap(tmp);
                binaryBuffer.putInt(ntype);
                if (binaryBuffer != null)
                    binaryBuffer.putInt(offset);
                else
                    binaryBuffer.putInt(0);
                binaryBuffer

                        .putInt(count);

                LPLog.v(TAG, "writeSyncToUSB: nType = " + ntype + " len = " + offset + " by " + mOutputStream);


                // Holding the descriptor lock keeps each header and its payload together when
                // several threads send, and keeps closeAccessory from closing mid-frame.
                synchronized (mFileDescriptor) {
                    mOutputStream.write(tmp);
                    if (buffer != null) {
                        mOutputStream.write(buffer, 0, offset);
                    }
                    mOutputStream.flush();
                    bRet = true;
                }
            } catch (IOException e) {
                LPLog.w(TAG, "writeSyncToUSB: error ... " + e.getMessage());
                // Tears down only when connected and the failed stream is still current. After
                // closeAccessory the field is null or a newer stream, so a late failure only logs.
                if (mbConnected && oOutTemp.equals(mOutputStream)) {
                    LPLog.w(TAG, "writeSyncToUSB: onError!");
                    if (fCB != null)
                        fCB.onError();
                    LejaProjectManager.getInstance().setConnectedtected(false);
                    mbConnected = false;
                    mState = State.NIL;
                    release();
                    LejaProjectManager.getInstance().start();
                } else {
                    LPLog.w(TAG, "writeSyncToUSB: oOutTemp=" + oOutTemp + ", mOutputStream=" + mOutputStream);
                }
            }
        }
        return bRet;
    }

    @Override
    public boolean writeSyncToUSB(byte buffer[], int offset, int count) {

        try {
            if (mOutputStream != null) {
                LPLog.d(TAG, "write start...... ");
                mOutputStream.write(buffer, offset, count);
                LPLog.d(TAG, "write over......");
            }
        } catch (IOException e) {
            LPLog.w(TAG, "writeSyncToUSB: " + e.getMessage());
            if (mbConnected) {
                LejaProjectManager.getInstance().setConnectedtected(false);
                mbConnected = false;
            }
            mState = State.NIL;
            if(LejaProjectManager.getInstance().mInterface!=null) {
                LejaProjectManager.getInstance().mInterface.onErrorofAOA();
            }
            closeAccessory();
            stop();
            return false;
        }
        return true;
    }

    /**
     * Stops the send thread, closes the accessory and drops the status manager. The next openAsync
     * therefore fetches it again and re-registers the listener.
     */
    public void release() {
        LPLog.d(TAG, "release: ");
        stop();
        closeAccessory();

        if (mUSBConnStatusManager != null) {
            mUSBConnStatusManager.unRegistOnUSBConnStatusChangedListener();
            mUSBConnStatusManager.release();
            mUSBConnStatusManager = null;
        }
        LPLog.d(TAG, "release: E");
    }

    @Override
    public boolean send(byte[] buffer, int count) {
        // A type 1 frame whose count serves as both payload length and total length.
        return writeSyncToUSB(buffer, count, count, 1, null);
    }

    @Override
    public boolean sendByType(byte buffer[], int offset, int count, int ntype, LejaProjectManager.SendCB fCB) {
        mfCB = fCB;
        return writeSyncToUSB(buffer, offset, count, ntype, fCB);
    }

    /**
     * A Boolean object rather than a primitive: stop and the send thread synchronize, wait and
     * notify on its current boxed value.
     */
    volatile Boolean mStop4Send = false;


    /**
     * 停止USB（AOA服务端）服务
     */
    @Override
    public void stop() {
        LPLog.d(TAG, "stop");
        // STOP plus the flag end the send loop on its next check.
        mState = State.STOP;
        mStop4Send = true;
        try {
            synchronized (mStop4Send) {
                // Waits up to one second for the send thread to notify after it leaves its loop
                // and sends the closing frames.
                mStop4Send.wait(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The thread clears this flag as its last step, so a thread still flagged after the wait
        // is interrupted to cut short any sleep.
        if (mbThreadStart) {
            LPLog.w(TAG, "stop: by interrupt");
            mSendthread.interrupt();
            mbThreadStart = false;
            mSendthread = null;
        }
        if(LejaProjectManager.getInstance().mInterface!=null) {
            LejaProjectManager.getInstance().mInterface.onStopofAOA();
        }
    }

    volatile boolean mbThreadStart = false;

    void start4Send() {
        LPLog.d(TAG, "start4Send");
        // Guards against a second send thread while one is flagged as running.
        if (mbThreadStart)
            return;
        mbThreadStart = true;
        mStop4Send = false;
        LPLog.d(TAG, "start4Send: mStop4Send = " + mStop4Send);
        // A Thread can be started only once, so a new one is built unless the existing one was
        // never started.
        if (mSendthread == null || mSendthread.getState() != Thread.State.NEW) {
            mSendthread = new Thread(new Runnable() {

                @Override
                public void run() {
                    long statistic_timer = 0;
                    ScreenCapture oCapture = null;
                    // The header-only type 1 frame announces the connection. If it fails, the flag
                    // is set so the loop is skipped and the thread goes straight to cleanup.
                    if (writeSyncToUSB(null, 0, 0, 1, null)) {
                        // 发送connect成功
                        LejaProjectManager.getInstance().setConnectedtected(true);
                        if(LejaProjectManager.getInstance().mInterface!=null) {
                            LejaProjectManager.getInstance().mInterface.onConnectedByAOA();
                        }
                        statistic_timer = System.currentTimeMillis();
                        oCapture = new ScreenCapture();
                        oCapture.setBitmapSender(AOAHelper.this);
                    } else {
                        LejaProjectManager.getInstance().setConnectedtected(false);
                        mStop4Send = true;
                    }
                    while (!mStop4Send) {
                        int nSleep = 0;
                        long start = System.currentTimeMillis();
                        nSleep = LejaProjectManager.getInstance().getInterval();
                        mbConnected = true;
                        if (LejaProjectManager.getInstance().isSend()) {
                            // The capture call sends the bitmap through this helper and then
                            // sleeps for the rest of the interval. Example: interval 50 ms and
                            // capture taking 20 ms give a 30 ms sleep; a 60 ms capture gives none.
                            if (oCapture.getBitmapFromView(LejaProjectManager.getInstance().getView4Send())) {
                                long end = System.currentTimeMillis();
                                try {
                                    nSleep = LejaProjectManager.getInstance().getInterval();
                                    if (end - start < nSleep)
                                        Thread.sleep(nSleep - (end - start));
                                } catch (InterruptedException e2) {
                                }

                            }
                        } else {
                            // While sending is paused, the loop just idles for one full interval.
                            try {
                                Thread.sleep(nSleep);
                            } catch (InterruptedException e1) {
                            }
                        }
                    }
                    close();
                    // Wakes stop, which may be waiting on the same Boolean value.
                    if (mStop4Send) {
                        synchronized (mStop4Send) {
                            mStop4Send.notify();
                        }
                    }
                    long totaltime = System.currentTimeMillis() - statistic_timer;

                    LejaProjectManager.getInstance().statisticTotalTimeByLine(totaltime);
                    // Reconnects automatically unless the manager itself was stopped.
                    if (!LejaProjectManager.getInstance().isStop())
                        LejaProjectManager.getInstance().start();
                    LPLog.w(TAG, "send run .... 3 ... Exit");
                    // Cleared last, so stop only interrupts a thread that has not finished.
                    mbThreadStart = false;
                }

            });
        }
        mSendthread.start();
    }

    public interface OnDataTranPrepared {
        void onDataTranPrepared(FileInputStream src, FileOutputStream dest);
    }

    /**
     * Callbacks from USBConnStatusManager that move the state between NIL and CONNECTED.
     */
    private OnUSBConnStatusChanged usbConnListener = new OnUSBConnStatusChanged() {

        @Override
        public boolean onUSBConnect(UsbAccessory accessory) {
            LPLog.e(TAG, "onUSBConnect");
            boolean ret = false;
            // If opening fails, the result is false and the state stays START, so openAsync keeps
            // returning early until the state is reset.
            if (openAccessory(accessory)) {
                mState = State.CONNECTED;
                mAccessory = accessory;
                start4Send();
                ret = true;
            }
            return ret;
        }

        @Override
        public void onUSBConnectFailed(UsbAccessory accessory) {
            LPLog.e(TAG, "onUSBConnectFailed");
            // Resets to NIL so a later openAsync can run again.
            mState = State.NIL;
            stop();
        }

        @Override
        public void onUSBDisconnect(UsbAccessory accessory) {
            LPLog.e(TAG, "onUSBDisconnect");
            mState = State.NIL;
            if (mbConnected) {
                LejaProjectManager.getInstance().setConnectedtected(false);
                mbConnected = false;
            }
            // Release runs on its own thread because stop can wait up to a second, and this
            // callback should not block for that long.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    release();
                    if (!LejaProjectManager.getInstance().isStop())
                        LejaProjectManager.getInstance().start();
                }
            }).start();
        }
    };
}
