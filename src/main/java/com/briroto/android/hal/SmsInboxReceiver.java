package com.briroto.android.hal;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.briroto.android.request.Logger2;

class SmsInboxReceiver implements Scheduler
{
	private class SmsReceivedReceiver extends BroadcastReceiver
	{
		private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger2.log(Logger2.LEVEL_VERBOSE, "[SMSReceiver::onReceive]");
			if (!PlatformContext.hasPermission(SmsInboxReceiver.this.context, Manifest.permission.READ_SMS)) {
				// Nothing we can do
				return;
			}
			
			long timeSinceBoot = System.currentTimeMillis() + 2000;
			
			if (null != intent) {
				try {
					String action = intent.getAction();
					if (action.equals(ACTION_SMS_RECEIVED)) {
						// Retrieve SMS messages
						Object[] pdus = extractMessages(intent);
						if (pdus != null) {
							final int qty = pdus.length;
							long latestTimestamp = 0;
							
							// Process each new message 
						    for (int i=0; i < qty; i++) {
							   	Object pdu = pdus[i];
							   	if (null != pdu) {
							   		if (timeSinceBoot > latestTimestamp) {
							   			latestTimestamp = timeSinceBoot;
							   		}
							        try {
							        	// Retrieve message information
							        	String address = ReflectionCompat.SmsMessageReflector.getDisplayOriginatingAddress(pdu);
							        	String bodyText = ReflectionCompat.SmsMessageReflector.getDisplayMessageBody(pdu);
										if (null != listener) {
											listener.onMessage(true, timeSinceBoot, address, bodyText);
										}
							        } catch (Throwable ex) {
							        	Logger2.log(ex, false);
							        }
							    }
							}
							
							if ((null != listener) && (0 != latestTimestamp)) {
								listener.onTimestamp(SmsInboxReceiver.this, latestTimestamp);
							}
						}
					}
				} catch (Throwable ex) {
					Logger2.log(ex, false);
				}
			}
		}
		
		private Object[] extractMessages(Intent intent)
		{
			Object[] messages = null;

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				try {
					// Get messages
					Object[] pdus = (Object[])bundle.get("pdus");
					
					// Create display array
					messages = new Object[pdus.length];
					for (int i=0; i < pdus.length; i++) {
						messages[i] = ReflectionCompat.SmsMessageReflector.createFromPdu((byte[])pdus[i]);
					}
				} catch (Throwable ex) {
					Logger2.log(ex, false);
				}
			}
			
			return messages;
		}
	}
	
	private Context context = null;
	private SmsReceivedReceiver receiver;
	private EventListener listener;
	
	// Public
	
	public SmsInboxReceiver(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void schedule(long startTime, EventListener listener)
	{
		this.listener = listener;
		if (null == receiver) {
			try {
				receiver = new SmsReceivedReceiver();
				IntentFilter filter = new IntentFilter(SmsReceivedReceiver.ACTION_SMS_RECEIVED);
				try {
					filter.setPriority(Integer.MAX_VALUE);
				} catch (Throwable ex) {
					Logger2.log(ex, false);
				}
				context.registerReceiver(receiver, filter);
			} catch (Throwable ex) {
				Logger2.log(ex, false);
			}
		}
		
		scanInbox(startTime);
	}
	
	@Override
	public void cancelAll()
	{
		if (null != receiver) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Throwable ex) {
				Logger2.log(ex, false);
			}
			receiver = null;
		}
		listener = null;
	}
	
	// Private
	
	private void scanInbox(long startTime)
	{
		// Determine last entry before message hook was setup
		Cursor cursor = null;
		long latestTimestamp = 0;
		
		try {
			if (PlatformContext.hasPermission(context, Manifest.permission.READ_SMS)) {
				try {
					// Search for any newer messages in main SMS message inbox.
					Logger2.log(Logger2.LEVEL_VERBOSE, "[SMSReceiver::scanSmsInbox] Scanning for all SMS messages since " + startTime);
					cursor = context.getContentResolver().query(Uri.withAppendedPath(Uri.parse("content://sms"), "inbox"),
								new String[] {"address", "date", "body"}, "date > " + startTime, null, "date ASC");
					if ((null != cursor) && cursor.moveToFirst()) {
						do {
							String from = cursor.getString(0);
						    long timestamp = cursor.getLong(1);
						    String text = cursor.getString(2);
						    if (timestamp > latestTimestamp) {
						    	latestTimestamp = timestamp;
						    }
						    if (null != listener) {
						    	listener.onMessage(false, timestamp, from, text);
						    }
						} while(cursor.moveToNext());
					}
				} catch (Throwable ex) {
					Logger2.log(ex, false);
				}
			}
		} finally {
			if (null != cursor) {
		        try {
		        	cursor.close();
		        } catch (Throwable ex) {
		        }
			}
		}
		
		if ((null != listener) && (0 != latestTimestamp)) {
			listener.onTimestamp(this, latestTimestamp);
		}
	}
}
