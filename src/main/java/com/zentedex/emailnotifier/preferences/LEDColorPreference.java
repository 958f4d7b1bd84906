/*
 * A list preference that, once its choice dialog closes, runs a forced service update: it clears
 * the notification bar, starts EmailObserverService if RUNNING is false, sets
 * LAST_LOCAL_UNREADCOUNT to -1 and calls refresh.
 */
package com.zentedex.emailnotifier.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailObserverService;
import com.zentedex.emailnotifier.EmailUtils;
import com.zentedex.emailnotifier.Log;

public class LEDColorPreference extends ListPreference {

	private static final String TAG = "LEDColorPreference";

	Context context = null;
	
	public LEDColorPreference(Context _context) {
		super(_context);
		context = _context;
	}

	public LEDColorPreference(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		context = _context;
	}

	@Override
	protected void onDialogClosed(boolean result) {
		// The base call stores the picked entry only when result is true; the steps after it also
		// run when the dialog is cancelled.
		super.onDialogClosed(result);
        EmailUtils.clearNotificationBar(context);
        if (!EmailObserverService.RUNNING) {
        	EmailObserverService.startingService(context);
        }

        // Force the service to send the notification at the first opportunity..
        Log.i(TAG, "onDialogClosed() EmailObserverService force refresh..");
        EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
        EmailObserverService.refresh(context);
	}
}
