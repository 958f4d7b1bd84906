/*
 * A list preference that, after its dialog closes, pushes the new choice to EmailObserverService
 * at once. It clears the notification bar, starts the service if RUNNING is false, and then calls
 * refresh with LAST_LOCAL_UNREADCOUNT reset to -1.
 */
package com.zentedex.emailnotifier.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zentedex.emailnotifier.EmailObserverService;
import com.zentedex.emailnotifier.EmailUtils;
import com.zentedex.emailnotifier.Log;

public class NotificationModePreference extends ListPreference {

    private static final String TAG = "NotificationModePreference";

    Context context = null;

    public NotificationModePreference(Context _context) {
        super(_context);
        context = _context;
    }

    public NotificationModePreference(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        context = _context;
    }

    @Override
    protected void onDialogClosed(boolean result) {
        super.onDialogClosed(result);
        
        EmailUtils.clearNotificationBar(context);
        // RUNNING is a static field of the service class; only the start step depends on it, and
        // refresh is called in both cases.
        if (!EmailObserverService.RUNNING) {
            EmailObserverService.startingService(context);
        }

        // Force the service to send the notification at the first opportunity..
        Log.i(TAG, "onDialogClosed() EmailObserverService force refresh..");
        EmailObserverService.LAST_LOCAL_UNREADCOUNT = -1;
        EmailObserverService.refresh(context);
    }
}
