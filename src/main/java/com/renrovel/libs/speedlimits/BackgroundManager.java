/*
 * Holds an observable update status for background work, guarded by this object's monitor;
 * setStatus stores a value and notifies registered Observers. A busy flag sits behind synchronized
 * accessors next to statement, timer and locator fields.
 */
package com.renrovel.libs.speedlimits;

import android.content.Context;
import android.os.Handler;

import java.util.Observable;
import java.util.Timer;

import jsqlite.Stmt;

import objc.HWGeoCore.jni.HWGeoLocator;

public class BackgroundManager extends Observable {

	// Keys
	public static final String STATUS_PROPERTY_KEY = "UpdateStatusPropertyKey";

	// Const
	private static final int UPDATE_INTERVAL_MS = 300000; // 5 minutes
	

	public static interface ICheckRegionCompletion {
		public void onRegionChecked();
	}

	// Update status
	public static class UpdateStatus {
		/**
		 * Values for the status field; a fresh manager's status is 0, which matches IDLE.
		 */
		public static final int IDLE = 0;
		public static final int UPDATING = 1;
		public static final int COMPLETED = 2;
	}

	// Properties
	private int status;
	private boolean busy;	
	private boolean started;
	private boolean paused;
	private Handler handler = new Handler();
	private HWGeoLocator locator; 	
	
	// Statements
	private Stmt roadStmt;
	private Stmt poiStmt;	
	
	// Timers
	private Timer updateTimer;
	private Timer checkTimer;
	private Timer pollTimer;	

	// Context
	private Context context;

	// Constructor
	public BackgroundManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isBusy() {
		return busy;
	}

	private synchronized void setBusy(boolean busy) {
		this.busy = busy;
	}

	// Status
	public synchronized int getStatus() {
		return status;
	}

	/**
	 * setChanged must come before notifyObservers, or Observable skips the notification; observers
	 * get STATUS_PROPERTY_KEY as the argument and run on the calling thread while this lock is
	 * held.
	 */
	public synchronized void setStatus(int status) {
		this.status = status;
		setChanged();
		notifyObservers(STATUS_PROPERTY_KEY);
	}		
}
