package com.briroto.android.hal;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.briroto.android.request.Logger2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

class SmsSender implements Requester
{
	private Context context = null;
	private int pendingPartCount = 0;
	private Queue<QueuedSms> queue = new LinkedList<QueuedSms>();
	private Handler handler = new Handler();
	
	public SmsSender(Context context)
	{
		this.context = context;
	}
	
	private class QueuedSms
	{
		protected String destination = null;
		protected String text = null;
		protected RequestCallback callback = null;
		
		QueuedSms(String destination, String text, RequestCallback callback)
		{
			this.destination = destination;
			this.text = text;
			this.callback = callback;
		}
	}
	
	private class SmsSentReceiver extends BroadcastReceiver
	{
        private static final String SMS_SENT_ACTION = "com.briroto.android.kit.send.SMS_SENT";
		
		private String action;
		private String destination;
		private String message;
		private int partIndex;
		private RequestCallback callback = null;
		private boolean resultReported;
	    private SmsSentTimeout timeoutTask = null;
		
		public SmsSentReceiver(RequestCallback callback, String action, String destination, String message, int partIndex)
		{
			this.callback = callback;
			this.action = action;
			this.destination = destination;
			this.message = message;
			this.partIndex = partIndex;
			
			Logger2.log(Logger2.LEVEL_VERBOSE, "SmsBroadcastReceiver.SmsBroadcastReceiver() - " + this.action);
			
		    timeoutTask = new SmsSentTimeout();
		    handler.postDelayed(timeoutTask, 10000);
			
			if (context != null) {
				context.registerReceiver(this, new IntentFilter(action));
			}
		}
		
		private void unregister()
		{
			if (context != null) {
		        try {
		        	context.unregisterReceiver(this);
		        } catch (Throwable ex) {
		    		Logger2.log(ex, false);
		        }
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try {
				handler.removeCallbacks(timeoutTask);
				pendingPartCount--;
				if (pendingPartCount == 0) {
					sendNextQueued();
				}
				handleResult(intent);
			} catch (Throwable ex) {
				Logger2.log(ex, false);
			}
		}
		
		private class SmsSentTimeout implements Runnable
		{
			@Override
			public void run()
			{
				Logger2.log(Logger2.LEVEL_ERROR, "SMS Timeout - No SMS_SENT intent received");
				pendingPartCount--;
				if (pendingPartCount == 0) {
					sendNextQueued();
				}
				callback.onComplete(false, 777, "SMS Timeout - No SMS_SENT intent received", null);
				callback = null;
				unregister();
			}
		}

		private void handleResult(Intent intent)
		{
            String errorMessage = null;
            int errorCode = 0;
            int result = 0;
            boolean success = false;
            boolean cancelled = false;

            switch (getResultCode())
            {
	            case Activity.RESULT_OK:
	            {
	                break;
	            }
	            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	            {
	            	errorMessage = "General failure. The phone number may be invalid.";
	            	errorCode = intent.getIntExtra("errorCode", 0);
	            	result = 1;
	            	break;
	            }
	            case SmsManager.RESULT_ERROR_NO_SERVICE:
	            {
	            	errorMessage = "No SMS service";
	            	result = 4;
	            	break;
	            }
	            case SmsManager.RESULT_ERROR_NULL_PDU:
	            {
	            	errorMessage = "Invalid SMS message format";
	            	result = 3;
	            	break;
	            }
	            case SmsManager.RESULT_ERROR_RADIO_OFF:
	            {
	            	errorMessage = "Radio is off. Are you in airplane mode?";
	            	result = 2;
	            	break;
	            }
	            case 1999:
	            {
	            	resultReported = true;
	            	cancelled = true;
	            	break;
	            }
	            default:
	            {
	            	resultReported = true;
                    errorCode = getResultCode();
	            	errorMessage = "Unknown error";
	            	result = ((errorCode > 0) ? errorCode : 555);
	            	break;
	            }
            }
            
            if ((null != errorMessage) && (0 != errorCode)) {
            	errorMessage += " (" + errorCode + ")";
            }
            
            boolean failed = (null != errorMessage);
            success = (!failed && !cancelled);
            boolean complete = (success || failed);
            if (success && (0 == partIndex)) {
            	saveSentSms(destination, message);
            }
            
            Logger2.log(Logger2.LEVEL_VERBOSE, "SmsBroadcastReceiver.handleIntent() - " + action
            					 + ", Success: " + success
            					 + ", Failed: " + failed
            					 + ", Error: " + errorMessage
            					 + ", Code: " + errorCode
            					 + ", Result: " + result);
            
            if (resultReported) {
            	IntentDumper.dump(intent);
            }
            if (complete) {
            	if (null != callback) {
            		callback.onComplete(success, result, errorMessage, null);
            		callback = null;
            	}
            	if (!resultReported) {
            		unregister();
            	}
            }
		}
	}
	
	private boolean checkAndroidId()
	{
		try {
			Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Throwable t) {
		}
		return false;
	}
	
	private boolean isAirplaneModeOn()
	{
		try {
			int setting = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			return (0 != setting);
		}
		catch (Throwable t) {
	        return false;
		}
	}
	
	@Override
	public int getSendStatus()
	{
		boolean needToCheck = checkAndroidId();
		boolean airplaneModeOn = isAirplaneModeOn();
		int phoneType = -1;
		int simState = -1;
		try {
			TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = mgr.getPhoneType();
			simState = mgr.getSimState();
		}
		catch (Throwable t) {
			Logger2.log(t, false);
		}
		
		// Sending needs airplane mode off, a phone radio and a SIM card.
		boolean canSend = (!needToCheck && !airplaneModeOn && (TelephonyManager.PHONE_TYPE_NONE != phoneType) && (TelephonyManager.SIM_STATE_ABSENT != simState));

		return (canSend ? 1 : 3);
	}
	
	@Override
	public boolean sendSms(String destination, String text, RequestCallback callback)
	{
		boolean result = false;
		
		if (!PlatformContext.hasPermission(context, Manifest.permission.SEND_SMS)) {
			result = false;
		}
		else if (!ReflectionCompat.SmsManagerHelper.isAvailable()) {
			result = false;
		}
		else if (pendingPartCount > 0) {
			enqueue(destination, text, callback);
			result = true; 
		}
		else {
			try {
				Object manager = ReflectionCompat.SmsManagerHelper.getDefault();
				ArrayList<String> parts = ReflectionCompat.SmsManagerHelper.divideMessage(manager, text);
			    ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>(parts.size());
			    pendingPartCount = parts.size();
			    for (int i=0; i < parts.size(); i++) {
				    Intent intent = new Intent(SmsSentReceiver.SMS_SENT_ACTION + "_" + callback.hashCode() + "_" + i);
				    intents.add(PendingIntent.getBroadcast(context, 0, intent, 0));
					new SmsSentReceiver(callback, intent.getAction(), destination, text, i);
				}
				ReflectionCompat.SmsManagerHelper.sendMultipartTextMessage(manager, StringUtil.formatAddress(destination), null, parts, intents, null);
				
				result = true;
			}
			catch (Throwable t) {
				Logger2.log(t, false);
			}
		}

		return result;
	}
	
	private void enqueue(String destination, String text, RequestCallback callback)
	{
		Logger2.log(Logger2.LEVEL_VERBOSE, "Adding message to queue: " + destination);
		queue.add(new QueuedSms(destination, text, callback));
	}

	protected void sendNextQueued()
	{
		QueuedSms nextSms = queue.poll();
		if (nextSms != null) {
			Logger2.log(Logger2.LEVEL_VERBOSE, "Sending message from queue: " + nextSms.destination);
			sendSms(nextSms.destination, nextSms.text, nextSms.callback);
		}
	}
	
	protected boolean saveSentSms(String destination, String message)
	{
		boolean result = false;

		if (PlatformContext.hasPermission(context, Manifest.permission.SEND_SMS)) {
			try {
				// Insert in to sent messages
				
				ContentValues values = new ContentValues();
				values.put("address", StringUtil.formatAddress(destination));
				values.put("body", message);
				
				Uri uri = context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
				result = (null != uri);
			}
			catch (Throwable t) {
				Logger2.log(Logger2.LEVEL_VERBOSE, "Unable to save SMS in system sent SMS folder. This is fine - you need READ_SMS and SEND_SMS if you want this to work.");
			}
		}
		
		return result;
	}
}
