/*
 * Receives mail-arrival broadcasts and hands them to EmailReceiverService. For either of two
 * recognised actions, the intent is pointed at the service class and passed to its startingService
 * helper, so the work runs in the service and not in this receiver.
 */
package com.zentedex.emailnotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailReceiver extends BroadcastReceiver {
	private static final String TAG = "EmailReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		
		Log.i(TAG,"onReceive() "+intent.getAction());
		// These are two separate checks, not else-if. An action can equal only one of the strings,
		// so at most one branch runs per broadcast.
		if (intent.getAction().equals("android.intent.action.PROVIDER_CHANGED")) {
			action = intent.getAction();
			Log.i(TAG,"onReceive() incoming e-mail from gmail catched -> action="+action);
			// The incoming intent is reused, so its action and extras reach the service and it can
			// tell which source fired.
			intent.setClass(context, EmailReceiverService.class);
			EmailReceiverService.startingService(context, intent);
		}
		if (intent.getAction().equals("com.fsck.k9.intent.action.EMAIL_RECEIVED")) {
			action = intent.getAction();
			Log.i(TAG,"onReceive() incoming e-mail from K9 catched -> action="+action);
			intent.setClass(context, EmailReceiverService.class);
			EmailReceiverService.startingService(context, intent);
		}
	}
}
