/*
 * Lazily creates and starts one background thread running a Looper, and hands out a Handler bound
 * to it so work can be posted there; getHandler blocks until that thread has built the Handler.
 */
package com.renrovel.libs.speedlimits;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class DBLoopingThread extends Thread {

	// Singleton
	private static volatile DBLoopingThread instance = null;	
	private Handler handler;
	private CountDownLatch readyLatch = new CountDownLatch(1);

	// Constructor
	private DBLoopingThread() {

	}

	// Get instance
	public static DBLoopingThread getInstance() {
		// The volatile field plus the second null check inside the lock ensure only one thread is
		// created and started.
		if (instance == null) {
			synchronized (DBLoopingThread.class) {
				if (instance == null) {
					instance = new DBLoopingThread();
					instance.start();
				}
			}			
		}

		return instance;
	}

	@Override
	public void run() {
		try {
			Looper.prepare();

			handler = new Handler();		
			readyLatch.countDown();		

			Looper.loop();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public Handler getHandler() {
		// Check if the thread is ready		
		try {
			// If interrupted while waiting, the wait ends early and the returned handler may still
			// be null.
			readyLatch.await();
		} catch (InterruptedException e) {		
			e.printStackTrace();
		}

		return handler;
	}
}
