/*
 * Frames outgoing payloads with a tag header, sends them through an AOAHelper, and routes incoming
 * frames back to per-tag listeners. sendByTag stores the listener for a tag and writes the frame
 * built by getBufferbyTag. A background reader started by setAoaHelper polls readSyncFromUSB and
 * hands each frame to getResponse, which looks up the listener by the frame's leading int.
 * mAoaHelper and mThreadReceive are shared between the caller's thread and the reader. Passing
 * null to setAoaHelper, clear and closeed each lead the reader to stop.
 */
package com.lanrovio.lejaproject;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AoaChannelManager {


    //interface
    public interface IAOAChannelInterface {
        /**
         * Gets the reply with its 4-byte tag removed, called on the reader thread.
         */
        void onResponse(byte[] received);

        void onClosed();

        void onError();

    }

    //listener
    private SparseArray<IAOAChannelInterface> mListener;

    //aoa helper
    private AOAHelper mAoaHelper;
    /**
     * Stop flag for the reader loop; the reader also waits on it for up to 500 ms whenever a read
     * returns null.
     */
    volatile Boolean mStop4Send = false;

    /**
     * The running reader, or null when none runs; the reader clears it itself on exit, so a later
     * setAoaHelper can start a new one.
     */
    Thread mThreadReceive = null;

    final static String TAG = AoaChannelManager.class.getSimpleName();

    public AoaChannelManager() {
        mListener = new SparseArray<>(32);
    }

    public boolean isAoaValid() {
        return mAoaHelper != null;
    }

    /**
     * Until a listener is stored again for this tag, getResponse drops replies carrying it.
     */
    public void removeListener(int nType) {
        LPLog.i(TAG, "removeListener: type = " + nType);
        mListener.remove(nType);
    }

    /**
     * Builds a frame: big-endian type int, payload length int, one byte set to 1 when bInArry is
     * true, three zero bytes, then the payload. For a 5-byte payload the array is 12 + 5 = 17
     * bytes.
     */
    public static byte[] getBufferbyTag(int nTypeIn, byte[] bInBuf, boolean bInArry) {
        LPLog.i(TAG, "getBufferbyTag: ");

        int nLen4Buffer = 4 + 8;
        if (null != bInBuf) nLen4Buffer += bInBuf.length;

        LPLog.i(TAG, "getBufferbyTag: len in = " + bInBuf.length);

        ByteBuffer byteBuffer = ByteBuffer.allocate(nLen4Buffer);
        byteBuffer.putInt(nTypeIn);
        byteBuffer.putInt(bInBuf.length);

        if (bInArry) {
            byteBuffer.put((byte)1);
        } else {
            byteBuffer.put((byte)0);
        }

        //内容填充
        byteBuffer.put((byte) 0);
        byteBuffer.putShort((short) 0);

        byteBuffer.put(bInBuf);

        LPLog.i(TAG, "getBufferbyTag: len out = " + byteBuffer.array().length);

        return byteBuffer.array();
    }

    /**
     * Does nothing when buf is null. The listener is stored before the send so a reply read right
     * away can find it; a null listener keeps whatever was stored for nType, and a new one
     * replaces it.
     */
    public void sendByTag(int nType, byte[] buf, boolean bInArry, IAOAChannelInterface listener) {
        byte[] buf4Send;
        if (null != buf) {
            LPLog.i(TAG, "sendByTag: nType:" + nType + ", data length:" + buf.length);

            if (null != listener) {
                mListener.put(nType, listener);
            }

            buf4Send = getBufferbyTag(nType, buf, bInArry);
            if (null != buf4Send) {
                mAoaHelper.send(buf4Send, buf4Send.length);
            } else {
                LPLog.e(TAG, "sendByTag: null == buf4Send!");
            }
        }

    }

    /**
     * Reads the first four bytes as a big-endian tag, matching the type field written by
     * getBufferbyTag, and passes the rest to that tag's listener; frames with no listener are
     * dropped. Runs on the reader thread, so listeners are called there.
     */
    private void getResponse(byte[] in) {
        if (null != in) {
            LPLog.i(TAG, "getResponse: len = " + in.length + "0:" + (int)in[0] + "," + (int)in[2] + "," + (int)in[3] + "," + (int)in[4]);
            ByteBuffer buf = ByteBuffer.wrap(in);
            int tagKey = buf.getInt();

            IAOAChannelInterface listener = mListener.get(tagKey);

            if (listener != null) {
                // The listener receives the reply after its 4 tag bytes.
                listener.onResponse(Arrays.copyOfRange(in, 4, in.length));
            }
        }
    }

    /**
     * A non-null helper replaces the current one and starts a reader only if none is running; a
     * running reader uses the new helper on its next pass. Null stops the reader and then drops
     * the helper.
     */
    public void setAoaHelper(AOAHelper aoaHelper) {
        LPLog.i(TAG, "setAoaHelper: " + aoaHelper);
        if (aoaHelper != null) {
            mAoaHelper = aoaHelper;

            //create read thread
            if (null == mThreadReceive) {
                mStop4Send = false;
                mThreadReceive = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LPLog.i(TAG, "run: " + this);
                        // Each pass either dispatches one frame or waits up to 500 ms, so after a
                        // null read the flag is seen within one wait.
                        while (!mStop4Send) {
                            if (mAoaHelper != null) {

                                byte[] in = mAoaHelper.readSyncFromUSB();
                                if (null != in) {
                                    getResponse(in);
                                } else {
                                    synchronized (mStop4Send) {
                                        try {
                                            mStop4Send.wait(500L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // Helper was cleared by clear or closeed, so the loop ends here.
                                LPLog.i(TAG, "run: mAoaHelper == null");
                                break;
                            }
                        }

                         mThreadReceive = null;
                        LPLog.i(TAG, "run: exit ... " + this);
                    }
                });
                mThreadReceive.start();
            }
        } else {

            if (null != mThreadReceive) {
                // Setting the flag ends the reader loop within one 500 ms wait; the join below
                // waits up to 5 s for the reader to exit.
                Thread threadReceive = mThreadReceive;
                mStop4Send = true;
                try {

                    threadReceive.join(5000L);
                } catch (InterruptedException e) {

                }

                // Still set means the reader did not exit within the join; it is interrupted and
                // forgotten so a later setAoaHelper starts a fresh reader.
                if (null != mThreadReceive) {
                    LPLog.i(TAG, "setAoaHelper: interrupt 1");
                    mThreadReceive.interrupt();
                    LPLog.i(TAG, "setAoaHelper: interrupt 2");

                    mThreadReceive = null;
                }
            }

            // Because the helper is cleared only after the join, the reader ends through the stop
            // flag rather than the null-helper check.
            mAoaHelper = null;
        }
    }
    
    /**
     * The stop flag is not set here; the old reader leaves its loop through the null-helper check
     * once its current read or wait returns.
     */
    public void clear() {
        LPLog.i(TAG, "clear: ");
        mListener.clear();

        if (null != mThreadReceive) {
            LPLog.i(TAG, "clear: interrupt 1");

            mThreadReceive.interrupt();
            LPLog.i(TAG, "clear: interrupt 2");

            mThreadReceive = null;
        }

        mAoaHelper = null;
    }
    
    /**
     * Clearing the helper ends the reader at its next null check. Every stored listener then gets
     * onClosed and stays registered.
     */
    public void closeed() {
        LPLog.i(TAG, "closeed: ");

        mAoaHelper = null;

        int nCnt = mListener.size();
        for (int idx = 0; idx < nCnt; idx++) {
            IAOAChannelInterface tmp = mListener.valueAt(idx);

            tmp.onClosed();
        }
    }
    
}
