/*
 * Tracks the USB accessory connection through one shared instance. That instance registers a
 * broadcast receiver for permission, USB state and attach or detach intents. When the USB state
 * reports connected, checkUSBDevice takes the first listed accessory: it either asks for
 * permission or, if a request is already marked pending and permission is held, connects at once.
 * A granted permission broadcast also connects through the registered OnUSBConnStatusChanged
 * listener. release unregisters the receiver, cancels the permission intent and clears the
 * singleton, so the next getInstance builds a new one.
 */
package com.lanrovio.lejaproject.usbline;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.lanrovio.lejaproject.LPLog;
import com.lanrovio.lejaproject.LejaProjectManager;

import java.util.HashMap;

/**
 * Get USB Cable Connection Status
 */
public class USBConnStatusManager {

	static final String TAG = USBConnStatusManager.class.getSimpleName();

	public static final String USB_FUNCTION_ADB = "adb";// android debug bridge
	public static final String USB_FUNCTION_RNDIS = "rndis";// 模拟以太网卡
	public static final String USB_FUNCTION_AUDIO_SOURCE = "audio_source";
	public static final String USB_FUNCTION_MIDI = "midi";
	public static final String USB_FUNCTION_MTP = "mtp";
	public static final String USB_FUNCTION_PTP = "ptp";

	  protected static final String ACTION_USB_STATE =
	            "android.hardware.usb.action.USB_STATE";
	   protected static final String ACTION_USB_PERMISSION =
	            "org.ammlab.android.app.helloadk.action.USB_PERMISSION";

	//adb shell dumpsys usb
	public static final String USB_CONNECTED = "connected";
	public static final String USB_CONFIGURED = "configured";
	public static final String USB_DATA_UNLOCKED = "unlocked";

	public static final int STATUS_CONN_OK = 0;
	public static final int STATUS_CONN_ERR = 1;
	public static final int STATUS_DISCONN = 2;

	/**
	 * Static, so the status stays readable after release and is reset there to disconnected.
	 */
	private static int sCurStatus = STATUS_DISCONN;

	private PendingIntent mPermissionIntent;
	/**
	 * Set once a permission request is sent; a granted broadcast replaces it with the listener's
	 * onUSBConnect result.
	 */
	private boolean mPermissionRequestPending = false;
	private OnUSBConnStatusChanged mOnUSBConnStatusChanged = null;

	private UsbManager mUsbManager;
	private UsbAccessory mUsbAccessory;

	private BroadcastReceiver mUsbReceiver;

	private USBConnStatusManager(Context mContext){
		LPLog.i(TAG, "USBConnStatusManager: " + this + " ," + mUsbReceiver + " ," + mContext);
		// A null context falls back to the manager's context for registering and for the USB
		// service.
		if(mContext == null) {
			mContext = LejaProjectManager.getInstance().getContext();
		}
		if (mUsbReceiver != null) {
			mContext.unregisterReceiver(mUsbReceiver);
			mUsbReceiver = null;
		}
		mUsbReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// After release nulls mUsbReceiver, intents that are still delivered are ignored.
				if (mUsbReceiver != null) {
					String action = intent.getAction();
					LPLog.i(TAG, "onReceive: " + action);
					LPLog.printIntent(TAG, "onReceive", intent);
					/**
					 * ACTION_USB_PERMISSION: usb设备已就绪。
					 */
					if (ACTION_USB_PERMISSION.equals(action)) {
						synchronized (this) {
							LPLog.printIntent(TAG, "onReceive", intent);
							UsbAccessory usbaccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
							// Connects only when the broadcast says permission was granted, an
							// accessory is attached and the manager still confirms permission.
							if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
									&& usbaccessory != null && mUsbManager != null
									&& mUsbManager.hasPermission(usbaccessory)) {
								LPLog.i(TAG, "onReceive: ACTION_USB_PERMISSION prepare to open usb stream");
								mUsbAccessory = usbaccessory;
								if (mOnUSBConnStatusChanged != null) {
									sCurStatus = STATUS_CONN_OK;
									mPermissionRequestPending = mOnUSBConnStatusChanged.onUSBConnect(usbaccessory);
								}
							} else {
								LPLog.w(TAG, "onReceive: ACTION_USB_PERMISSION permission denied for accessory "
										+ usbaccessory);
								// On denial the state is set to error and the accessory is checked
								// again; the request made before is still marked pending, so this
								// connects only if permission is held and asks for none.
								sCurStatus = STATUS_CONN_ERR;
								mUsbAccessory = null;
								checkUSBDevice();
							}
						}
					} else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {//USB被拔出
						UsbAccessory usbaccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
						LPLog.w(TAG, "onReceive: ACTION_USB_ACCESSORY_DETACHED " + usbaccessory);
						// Detach clears the accessory and tells the listener even if no connect
						// was reported before.
						sCurStatus = STATUS_DISCONN;
						mUsbAccessory = null;
						if (mOnUSBConnStatusChanged != null) {
							mOnUSBConnStatusChanged.onUSBDisconnect(usbaccessory);
						}
					} else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
						// Attach is only logged; the connection waits for a USB_STATE broadcast
						// with connected true.
						LPLog.i(TAG, "onReceive: ACTION_USB_ACCESSORY_ATTACHED");
					} else if (ACTION_USB_STATE.equals(action)) {
						boolean connected = intent.getBooleanExtra("connected", false);
						LPLog.i(TAG, "onReceive: ACTION_USB_STATE " + intent.getExtras().toString());
						if (connected) {
							checkUSBDevice();
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(ACTION_USB_STATE);
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(mUsbReceiver, filter);
		// The permission result comes back as an ACTION_USB_PERMISSION broadcast to the receiver
		// above.
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
	}

	private static USBConnStatusManager sInstance;

	/**
	 * Return the unique instance of USBConnStatusManager.
	 *
	 * @param context The current context
	 * @return The unique instance of USBConnStatusManager.
	 */
	public static USBConnStatusManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new USBConnStatusManager(context);
		}
		return sInstance;
	}

	/**
	 * 释放相关资源。注销广播监听，删除实例。
	 */
	public void release () {
		LPLog.d(TAG, "release: " + this);
		synchronized (this) {
			if (mUsbReceiver != null) {
				// Unregisters through the manager's context and clears all state under the
				// instance lock.
				Context context = LejaProjectManager.getInstance(null).getContext();
				if (mUsbReceiver != null) {
					context.unregisterReceiver(mUsbReceiver);
					mUsbReceiver = null;
				}
			}
			sCurStatus = STATUS_DISCONN;
			if ( mPermissionIntent != null ) {
				mPermissionIntent.cancel();
				mPermissionIntent = null;
			}
			mPermissionRequestPending = false;
			mOnUSBConnStatusChanged = null;
			mUsbManager = null;
			mUsbAccessory = null;
			// Clearing the singleton makes the next getInstance register a new receiver.
			sInstance = null;
		}
	}

	public void registOnUSBConnStatusChangedListener(OnUSBConnStatusChanged onUSBConnStatusChanged) {
		synchronized (USBConnStatusManager.class) {
			this.mOnUSBConnStatusChanged = onUSBConnStatusChanged;
		}
	}

	public void unRegistOnUSBConnStatusChangedListener() {
		mOnUSBConnStatusChanged = null;
	}

	public int getCurStatus() {
		return sCurStatus;
	}

	public UsbAccessory getUsbAccessory() {
		return mUsbAccessory;
	}

	public boolean checkUUSBsupported(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(PackageManager
				.FEATURE_USB_ACCESSORY);
	}

	public boolean checkUSBDevice() {

		// mUsbManager is null after release, so calls then return false.
		if (mUsbManager == null) {
			return false;
		}

		HashMap<String, android.hardware.usb.UsbDevice> deviceList;
		synchronized (this) {
			if ((deviceList = mUsbManager.getDeviceList()) != null) {
				LPLog.i(TAG, "checkUSBDevice: DeviceList = " + deviceList.size());
			}
			UsbAccessory[] accessories = mUsbManager.getAccessoryList();
			if (accessories == null) {
				LPLog.i(TAG, "getUsbAccessory: accessories = null");
				return false;
			} else {
				LPLog.i(TAG, "checkUSBDevice: accessories length " + accessories.length);
			}
            // Only the first accessory in the list is handled.
            UsbAccessory udbd = accessories[0];
			if (udbd != null) {
				// The first call asks for permission; later calls while a request is marked
				// pending connect at once if permission is already held.
				if (!mPermissionRequestPending) {
					mUsbManager.requestPermission(udbd, mPermissionIntent);
					mPermissionRequestPending = true;
	            } else {
	            	//已有权限时直接连接
					if (mUsbManager.hasPermission(udbd)) {
						mUsbAccessory = udbd;
						if (mOnUSBConnStatusChanged != null) {
							sCurStatus = STATUS_CONN_OK;
							mOnUSBConnStatusChanged.onUSBConnect(udbd);
						} else if (mOnUSBConnStatusChanged != null) {
							mOnUSBConnStatusChanged.onUSBDisconnect(udbd);
						}
					}
	            }
            }
		}
		return true;
	}

}
