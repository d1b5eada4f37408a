/*
 * Runs one background thread with an Android Looper and hands out a Handler for posting work to
 * it. getHandler blocks until run() has created the Handler on this thread; getInstance creates
 * and starts the thread on its first call.
 */
package com.renrovel.glass.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {

    private Handler handler;
    private CountDownLatch ready;

    private LooperThread() {
        ready = new CountDownLatch(1);
    }

    @Override
    public void run() {
        try {
            Looper.prepare();
            handler = new Handler();
            // Must follow the Handler assignment, or getHandler could return null.
            ready.countDown();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // An interrupted wait ends early, and the Handler may still be null.
            e.printStackTrace();
        }
        return handler;
    }

    private static LooperThread instance = null;

    public static LooperThread getInstance() {
        if (instance == null) {
            synchronized (LooperThread.class) {
                instance = new LooperThread();
                instance.start();
            }
        }
        return instance;
    }

}
