/*
 * Schedules and cancels the single pending reminder alarm. scheduleMSGReminder reads an account's
 * preferences and, when reminders are on, sets a one-shot RTC_WAKEUP alarm whose broadcast returns
 * to onReceive. onReceive forwards it to EmailRemindReceiverService, which shows the reminder and
 * may call scheduleMSGReminder again. The latest PendingIntent is kept in a static field so that
 * cancelMSGReminder can cancel it.
 */
package com.zentedex.emailnotifier;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class EmailRemindReceiver extends BroadcastReceiver {
	private static final String TAG = "EmailRemindReceiver";
	/**
	 * Holds the most recently scheduled alarm's PendingIntent, or null when none is scheduled or
	 * after a cancel; null leaves cancelMSGReminder with nothing to cancel.
	 */
	private static PendingIntent pendingIntent = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG,"onReceive()");
		intent.setClass(context, EmailRemindReceiverService.class);
	    EmailRemindReceiverService.startingService(context, intent);
	}

	public static void scheduleMSGReminder(Context context, String account) {
		Log.i(TAG,"scheduleMSGReminder()");
		SharedPreferences prefs = EmailUtils.getPreferences(context, account);
		Boolean pref_reminder = prefs.getBoolean("reminder", false);
		int pref_reminder_interval = 0;
		// Text that does not parse leaves the interval at 0, which the check below treats as
		// reminders off.
		try {
			pref_reminder_interval=new Integer(prefs.getString("reminder_interval","15"));
		} catch (NumberFormatException _e) {}
		int pref_reminder_count = 0;
		try {
			// The count is only logged here; the repeat limit is enforced by the service before it
			// reschedules.
			pref_reminder_count=new Integer(prefs.getString("reminder_count","3"));
		} catch (NumberFormatException _e) {}
		Log.i(TAG,"reminder="+pref_reminder);
		Log.i(TAG,"reminder_interval="+pref_reminder_interval);
		Log.i(TAG,"reminder_count="+pref_reminder_count);
	    
	    if (pref_reminder && pref_reminder_interval>0) {
	    	// The preference is in minutes. For example, "15" becomes 900 seconds, and 900000 ms
	    	// is then added to the current time below.
	    	pref_reminder_interval*=60;
	    	
	    	AlarmManager alarm =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent reminderIntent = new Intent(context, EmailRemindReceiver.class);
			reminderIntent.setAction(EmailRemindReceiverService.ACTION_REMIND_START);
			reminderIntent.putExtra("account", account);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier reminder PendingIntent,
			// since the extras are not part of its identity. Only one reminder stays outstanding,
			// even across accounts.
			pendingIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			long triggerTime = System.currentTimeMillis()+(pref_reminder_interval*1000);
			Log.i(TAG,"setting up reminder.. next notification will be in "+pref_reminder_interval+" seconds");
			// set fires once; further reminders come only from the service calling this method
			// again.
			alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		}
	}

	public static void cancelMSGReminder(Context context) {
		Log.i(TAG,"cancelMSGReminder()");
		if (pendingIntent != null) {
			AlarmManager alarm =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pendingIntent);
			// The notification posted by the service under the shared ID is removed together with
			// the alarm.
			NotificationManager nm = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
			nm.cancel(EmailRemindReceiverService.REMINDER_NOTIFICATION_ID);
			pendingIntent.cancel();
			pendingIntent = null;
			Log.i(TAG,"reminder canceled!");
		}
		// set a high value so that no further reminder is scheduled
		EmailUtils.REMINDER_COUNT = 9999;
	}
}
